/*
 * Binds each PictureItem to a grid cell, setting its image and a check icon looked up in a map
 * keyed by adapter position. Callers change that map with setSelected and clearSelection. Neither
 * method redraws anything, so callers must notify the adapter themselves afterwards.
 */
package com.melnedor.notebookpicture

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jf.powersave.almighty.R

class NotebookPictureAdapter : BaseQuickAdapter<PictureItem, BaseViewHolder>(R.layout.item_notebook_picture) {

    /**
     * Maps adapter position to a selected flag; a position that is missing and one mapped to false
     * both draw the unchecked icon.
     */
    private val selectedState = mutableMapOf<Int, Boolean>()

    override fun convert(holder: BaseViewHolder, item: PictureItem) {
        holder.setImageResource(R.id.iv_notebook_picture, item.imageRes)
        // When the map is empty, the cell is unchecked without any lookup.
        if (selectedState.isEmpty()) {
            holder.setImageResource(R.id.iv_notebook_picture_state, R.mipmap.check_box_no)
            return
        }
        for (selected in selectedState.entries) {
            if (!selectedState.containsKey(holder.adapterPosition)) {
                holder.setImageResource(R.id.iv_notebook_picture_state, R.mipmap.check_box_no)
            } else {
                val value = selectedState[holder.adapterPosition]!!
                if (value) {
                    holder.setImageResource(R.id.iv_notebook_picture_state, R.mipmap.check_box_yes)
                } else {
                    holder.setImageResource(R.id.iv_notebook_picture_state, R.mipmap.check_box_no)
                }
            }
        }
    }

    fun setSelected(position: Int, selected: Boolean) {
        selectedState[position] = selected
    }

    fun clearSelection() {
        selectedState.clear()
    }
}
