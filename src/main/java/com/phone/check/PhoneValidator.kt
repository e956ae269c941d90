/*
 * Groups unrelated helpers in one object: ad gates that only check the activity, a phone-number
 * check and a query of launchable apps. No state is kept besides the compiled pattern, so the
 * calls need no order.
 */
package com.phone.check

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import com.apps.model.AppItem

/**
 * The app's ad gates and banners, with no ad SDK behind them (a plain stand-in): a gate shows no
 * ad and runs its block at once, and a banner leaves its container empty. Also checks phone numbers.
 */
object PhoneValidator {

    private val MOBILE = Regex("^1[3-9]\\d{9}$")

    /** Runs block after the (absent) interstitial ad. */
    fun checkAndRun(activity: Activity, block: () -> Unit) {
        // A finishing activity skips block, and block is not run later either.
        if (!activity.isFinishing) block()
    }

    /** Fills container with the (absent) banner ad: it stays empty. */
    fun showBanner(activity: Activity, container: ViewGroup?) {
        container?.removeAllViews()
    }

    /** A mainland China mobile number: 11 digits starting with 13 to 19. */
    fun isValid(phone: String): Boolean = MOBILE.matches(phone)

    /** The launchable installed apps, one item each, as the cooling screen lists them. */
    fun getRunningApps(context: Context): List<AppItem> {
        val pm = context.packageManager
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // distinctBy keeps the first launcher activity of each package, so an app with two
        // launcher icons is listed once, with the icon of that first entry.
        return pm.queryIntentActivities(launcher, 0)
            .distinctBy { it.activityInfo.packageName }
            .map { AppItem(it.loadIcon(pm)) }
    }
}
