// Stand-in for Umeng's analytics SDK (an analytics service, not served): the called members only.
// It sends nothing anywhere.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    @JvmStatic
    fun preInit(context: Context, appKey: String, channel: String) {}

    /**
     * init here ignores every argument, appKey and pushSecret included, and sets up nothing, where
     * Umeng's starts the SDK with them.
     */
    @JvmStatic
    fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String) {}

    @JvmStatic
    fun setProcessEvent(enable: Boolean) {}
}
