/*
 * Null-aware blank check: null, empty or whitespace-only text counts as blank.
 */
package com.common.util

object StringUtils {
    fun isBlank(text: CharSequence?): Boolean = text == null || text.isBlank()
}
