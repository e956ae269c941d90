/*
 * Every field is nullable, so readers must handle a missing version, notes, link or flag.
 */
package com.data.model

/** The version config's value: the latest version, its notes, where to get it, and whether it is required. */
class VersionInfo {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    var mustUpdate: Boolean? = null
}
