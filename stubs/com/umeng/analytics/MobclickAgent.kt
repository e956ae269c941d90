// Stand-in for Umeng's MobclickAgent (an analytics service, not served): the called members only.
// It sends nothing anywhere.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {
    enum class PageMode { AUTO, MANUAL }

    @JvmStatic
    fun setPageCollectionMode(mode: PageMode) {}

    /**
     * Umeng's onEvent records the event for later reporting; this one ignores its arguments and
     * records nothing.
     */
    @JvmStatic
    fun onEvent(context: Context, eventId: String) {}
}
