/*
 * Keeps a list of PictureConfig entries as one Gson JSON string in PrefsHelper under the key
 * notebook. Each change loads the whole list, edits it and writes all of it back. Entries are
 * matched only by iconRes. An empty list is stored as an empty string, which loadItems turns back
 * into a new empty list. It also returns current date and time fields.
 */
package com.melnedor.notebookpicture

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.common.util.PrefsHelper
import java.util.Calendar

object NotebookStore {


    // An entry with the same iconRes is replaced by the new one
    fun addItem(item: PictureConfig) {
        val items = loadItems()
        // Removing before adding moves a replaced entry to the end of the list.
        items.removeIf { it.iconRes == item.iconRes }
        items.add(item)
        saveItems(items)
    }

    fun removeItem(item: PictureConfig) {
        val items = loadItems()
        items.removeIf { it.iconRes == item.iconRes }
        saveItems(items)
    }

    @JvmStatic
    fun loadItems(): ArrayList<PictureConfig> {

        val json = PrefsHelper.getString("notebook")

        if (TextUtils.isEmpty(json)) return ArrayList()

        val type = object : TypeToken<List<PictureConfig>>() {}.type

        // For a List type, Gson creates an ArrayList, which the declared return type relies on.
        return Gson().fromJson(json, type)
    }

    private fun saveItems(items: List<PictureConfig>) {

        if (items.isEmpty()) {
            PrefsHelper.put("notebook", "")
            return
        }

        PrefsHelper.put("notebook",Gson().toJson(items))
    }

    // Year, month (1-based), day of month, hour of day, 12-hour hour, minute
    fun currentDateTime(): IntArray {
        val cal = Calendar.getInstance()
        // At 15:07, for example, this gives 15 for HOUR_OF_DAY and 3 for HOUR; at noon HOUR is 0.
        return intArrayOf(
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH) + 1,
            cal.get(Calendar.DAY_OF_MONTH),
            cal.get(Calendar.HOUR_OF_DAY),
            cal.get(Calendar.HOUR),
            cal.get(Calendar.MINUTE)
        )
    }
}
