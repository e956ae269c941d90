/*
 * Follows the real start-up path once. A sticky battery broadcast goes out first, then the splash
 * is built, its privacy dialog agreed, and the activity it starts is built from that same intent.
 * Each screen's visible texts are printed, and the finally block stops the server and Koin even
 * when a step throws.
 */
package com.jf.powersave.almighty

import android.app.Activity
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jf.powersave.almighty.ui.splash.SplashActivity
import com.stub.server.startApiServer
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Starts the app in its host as a user would: the launcher under Robolectric, with the stand-in API
 * server running, and prints what the first screens show. Not a test: run it by name (README).
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {

    /**
     * Collects visible, non-blank texts depth-first; recursion stops at any view that is not
     * VISIBLE, so a hidden group hides all its children.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun show(title: String, root: View) = println("== $title\n" + texts(root).joinToString(" | "))

    @Test
    fun launch() {
        val server = startApiServer()
        // The battery broadcast below is sticky, so receivers registered later still get it. Level
        // 76 of scale 100 reads as 76 percent, temperature 312 in tenths of a degree is 31.2 °C,
        // and voltage 4012 in millivolts is 4.012 V.
        try {
            // The device's battery, as the system would broadcast it.
            RuntimeEnvironment.getApplication().sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4012).putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD))
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            show("splash", splash.findViewById(android.R.id.content))
            val dialog = ShadowDialog.getLatestDialog()
            show("privacy dialog", dialog.window!!.decorView)
            dialog.findViewById<TextView>(R.id.tv_agree).performClick()
            // Three seconds of main-looper time let the splash's delayed start run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            val intent = shadowOf(splash).nextStartedActivity
            @Suppress("UNCHECKED_CAST")
            val main = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            show(intent.component!!.shortClassName, main.findViewById(android.R.id.content))
            // Prints a further dialog only if it is not the privacy dialog and is still showing.
            ShadowDialog.getLatestDialog()?.takeIf { it !== dialog && it.isShowing }
                ?.let { show("dialog on top", it.window!!.decorView) }
        } finally {
            server.stop()
            stopKoin()
        }
    }
}
