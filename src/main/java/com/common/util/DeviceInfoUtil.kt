/*
 * Reads the ANDROID_ID secure setting through the application context's content resolver.
 */
package com.common.util

import android.provider.Settings
import com.app.di.App

object DeviceInfoUtil {
    /** The device's ANDROID_ID. */
    fun getDeviceId(): String? =
        Settings.Secure.getString(App.CONTEXT.contentResolver, Settings.Secure.ANDROID_ID)
}
