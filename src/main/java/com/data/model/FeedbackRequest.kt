/*
 * Filled field by field by the caller; every text field stays null until it is set.
 */
package com.data.model

/** A user's feedback as sent to the API server. */
class FeedbackRequest {
    var appSource: String? = null
    var appVersion: String? = null
    var deviceId: String? = null
    var content: String? = null
    var contactInformation: String? = null
    var feedbackType: Int = 1
}
