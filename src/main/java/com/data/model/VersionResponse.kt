/*
 * configValue text still needs parsing; both fields start null.
 */
package com.data.model

/** A stored configuration: configValue holds its JSON as text; status 1 means it is in force. */
class VersionResponse {
    var configValue: String? = null
    var status: Int? = null
}
