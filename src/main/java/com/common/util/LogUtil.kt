/*
 * Forwards debug messages to Android's Log.d with the caller's tag unchanged.
 */
package com.common.util

import android.util.Log

object LogUtil {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }
}
