/*
 * Delegates the analytics on/off decision entirely to the privacy consent flag.
 */
package com.analytics.config

import com.privacy.config.PrivacyConfig

/** Analytics may run only once the user has agreed to the privacy policy. */
object AnalyticsSwitch {
    fun isEnabled(): Boolean = PrivacyConfig.isAgreed()
}
