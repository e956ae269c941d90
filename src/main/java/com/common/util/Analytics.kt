/*
 * All readings are stored as one string under a single preference key, as day=percent pairs joined
 * by semicolons.
 */
package com.common.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The battery readings behind the charging history: record keeps the last percent read on each
 * day of the current month, and getRecords gives those days (day -> percent), which the history
 * screen counts as this month's days of healthy charging.
 */
object Analytics {

    private const val KEY = "charging_records"

    fun record(time: Long, percent: Int) {
        // Reading with the record's month first drops any earlier month's days, so the stored
        // string holds one month at most. A second reading on the same day overwrites the first.
        val records = read(month(time)).toMutableMap()
        // Locale.US keeps the digits ASCII, and the day key starts with the yyyy-MM prefix that
        // read filters on.
        records[SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(time))] = percent
        PrefsHelper.putString(KEY, records.entries.joinToString(";") { "${it.key}=${it.value}" })
    }

    fun getRecords(): Map<String, Int> = read(month(System.currentTimeMillis()))

    private fun month(time: Long): String = SimpleDateFormat("yyyy-MM", Locale.US).format(Date(time))

    /** The stored days of the given month; days of earlier months are dropped. */
    private fun read(month: String): Map<String, Int> =
        PrefsHelper.getString(KEY).split(";").filter { it.startsWith(month) }
            .associate { it.substringBefore("=") to it.substringAfter("=").toInt() }
}
