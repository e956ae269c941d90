/*
 * Stores a list of DustbinItem as one Gson JSON string under the "dustbin" preference key. Each
 * change reads the whole list, edits it in memory and writes it back. As a result, addItem keeps
 * the newest item first with one entry per id, and clear empties the list.
 */
package com.melnedor.nouuxqef.dustbin

import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import com.common.util.PrefsHelper

object DustbinStore {

    fun addItem(item: DustbinItem) {
        val list = getItems()

        // Drop any older entry with the same id before putting the item on top.
        val iter = list.iterator()
        while (iter.hasNext()) {
            val it = iter.next()
            if (it.id == item.id) {
                iter.remove()
            }
        }

        list.add(0, item)
        saveItems(list)
    }

    @JvmStatic
    fun getItems(): ArrayList<DustbinItem> {
        val json = PrefsHelper.getString("dustbin")
        // saveItems writes an empty string for an empty list, and that string reads back here as a
        // new empty list.
        if (TextUtils.isEmpty(json)) {
            return ArrayList<DustbinItem>()
        }
        val token = object : TypeToken<List<DustbinItem?>?>() {}.type
        return Gson().fromJson<ArrayList<DustbinItem>>(json, token)
    }

    private fun saveItems(list: List<DustbinItem>) {
        if (list.isEmpty()) {
            PrefsHelper.putString("dustbin", "")
            return
        }
        PrefsHelper.putString("dustbin", Gson().toJson(list))
    }

    fun clear() {
        val list = getItems()
        val iter = list.iterator()
        while (iter.hasNext()) {
            iter.next()
            iter.remove()
        }
        saveItems(list)
    }
}
