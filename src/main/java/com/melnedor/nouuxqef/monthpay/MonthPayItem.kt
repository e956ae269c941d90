/*
 * Holds the four amounts of one row, which MonthPayAdapter reads.
 */
package com.melnedor.nouuxqef.monthpay

class MonthPayItem(
        val monthPay: Double,
        val localPay: Double,
        val extraPay: Double,
        val lastPay: Double
)
