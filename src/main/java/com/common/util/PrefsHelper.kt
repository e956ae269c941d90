/*
 * Every call looks up the same named preferences file through the application context, so
 * App.CONTEXT must be set before first use.
 */
package com.common.util

import android.content.Context
import android.content.SharedPreferences
import com.app.di.App

/** The app's key-value settings, in one SharedPreferences file; missing keys read as 0, false or "". */
object PrefsHelper {

    private val prefs: SharedPreferences
        get() = App.CONTEXT.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    fun put(key: String, value: Any?) {
        val editor = prefs.edit()
        // Int, Long, Boolean and Float keep their type. Any other value is stored as its toString
        // text and must be read back with getString.
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            // Null removes the key, unlike putString, which stores an empty string for null.
            null -> editor.remove(key)
            else -> editor.putString(key, value.toString())
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply()
    }

    fun putString(key: String, value: String?) = put(key, value ?: "")

    fun putBoolean(key: String, value: Boolean) = put(key, value)

    /** The stored value as it was put, or null when the key is missing. */
    fun get(key: String): Any? = prefs.all[key]

    fun getInt(key: String, default: Int = 0): Int = prefs.getInt(key, default)

    fun getLong(key: String, default: Long = 0L): Long = prefs.getLong(key, default)

    fun getBoolean(key: String, default: Boolean = false): Boolean = prefs.getBoolean(key, default)

    fun getString(key: String, default: String = ""): String = prefs.getString(key, default) ?: default
}
