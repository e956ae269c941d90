/*
 * All three fields start null; the caller fills them before sending.
 */
package com.data.model

/** Asks the API server for the configuration stored under configKey. */
class VersionRequest {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
