/*
 * Both helpers take the activity whose status bar they adjust; used together, they let the title
 * bar clear a see-through status bar.
 */
package com.common.util

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/** Lays screens under a transparent status bar, through ImmersionBar. */
object StatusBarHelper {

    /** Pads the top bar by the status bar's height, so its content sits below the bar. */
    fun fitTitleBar(activity: Activity, view: View?) {
        if (view == null) return
        val height = ImmersionBar.getStatusBarHeight(activity)
        // The height is added to the current top padding, so calling this twice on one view pads
        // it twice.
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    /** Makes the status bar transparent; light mode gives it dark icons for light backgrounds. */
    fun setLightMode(activity: Activity, light: Boolean = false) {
        ImmersionBar.with(activity).transparentStatusBar().statusBarDarkFont(light).init()
    }
}
