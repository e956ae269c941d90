package com.common.util

/** Input check shared by the mortgage calculator pages. */
object LoanRequest {

    /** True for a plain non-negative number such as "100", "0" or "4.9" (no sign, no leading zeros). */
    fun isValidNumber(text: String): Boolean = text.matches(Regex("(0|[1-9]\\d*)(\\.\\d+)?"))
}
