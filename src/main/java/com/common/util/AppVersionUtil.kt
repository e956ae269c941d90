/*
 * Reads this app's versionName from the package manager, using the application context.
 */
package com.common.util

import com.app.di.App

object AppVersionUtil {
    fun getVersionName(): String? {
        val context = App.CONTEXT
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }
}
