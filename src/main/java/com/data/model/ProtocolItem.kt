/*
 * Both fields are nullable and start null until they are assigned.
 */
package com.data.model

/** One agreement page: protocolType 1 privacy, 2 user, 7 SDK list, 8 collected-information list. */
class ProtocolItem {
    var protocolType: Int? = null
    var protocolUrl: String? = null
}
