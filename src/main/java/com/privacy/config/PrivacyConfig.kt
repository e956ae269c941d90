/*
 * Reads and writes one boolean preference through PrefsHelper; until setAgreed has run, isAgreed
 * returns whatever PrefsHelper gives for an unset key.
 */
package com.privacy.config

import com.common.util.PrefsHelper

/** Whether the user agreed to the privacy policy; stored, so it outlives the process. */
object PrivacyConfig {
    private const val KEY = "privacy_agreed"

    fun isAgreed(): Boolean = PrefsHelper.getBoolean(KEY)

    fun setAgreed(agreed: Boolean) = PrefsHelper.putBoolean(KEY, agreed)
}
