/*
 * isNewer is true only when the second version is greater. Dot-separated parts are compared as
 * numbers, so 1.0.10 beats 1.0.9, while 1.0.0 is not newer than 1.0 and only a real extra part
 * such as 1.0.1 wins.
 */
package com.common.util

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VersionCheckerTest {

    @Test
    fun comparesPartByPartAsNumbers() {
        assertTrue(VersionChecker.isNewer("1.0.0", "1.0.1"))
        assertTrue(VersionChecker.isNewer("1.0.9", "1.0.10"))
        assertTrue(VersionChecker.isNewer("1.0", "1.0.1"))
        assertFalse(VersionChecker.isNewer("1.0.0", "1.0.0"))
        assertFalse(VersionChecker.isNewer("1.0.0", "1.0"))
        assertFalse(VersionChecker.isNewer("1.2.0", "1.1.9"))
    }
}
