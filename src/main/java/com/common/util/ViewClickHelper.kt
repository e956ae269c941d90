/*
 * Each bindClick call gives its listener its own last-click time.
 */
package com.common.util

import android.os.SystemClock
import android.view.View

/** Click binding that ignores a second click on the same view within a short interval. */
object ViewClickHelper {

    private const val INTERVAL_MS = 500L

    fun interface ClickAction {
        fun onClick()
    }

    fun bindClick(view: View, action: ClickAction) {
        var last = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            // With clicks at 1000, 1300 and 1600 ms, the first runs, 1300 is dropped and 1600
            // runs, since only accepted clicks reset last.
            if (last == 0L || now - last >= INTERVAL_MS) {
                last = now
                action.onClick()
            }
        }
    }
}
