/*
 * Compares dotted version strings numerically, part by part.
 */
package com.common.util

object VersionChecker {

    /**
     * True when server is a later dotted version than current, part by part as numbers
     * ("1.0.10" is later than "1.0.9"); a missing or non-numeric part counts as 0.
     */
    fun isNewer(current: String?, server: String?): Boolean {
        val mine = current.orEmpty().split(".")
        val theirs = server.orEmpty().split(".")
        for (i in 0 until maxOf(mine.size, theirs.size)) {
            val a = mine.getOrNull(i)?.toIntOrNull() ?: 0
            val b = theirs.getOrNull(i)?.toIntOrNull() ?: 0
            // The first differing part decides. "1.2" against "1.2.0" stays equal and gives false,
            // and current "2.0" against server "1.9" gives false.
            if (a != b) return b > a
        }
        return false
    }
}
