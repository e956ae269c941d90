/*
 * Binds each sj_item_charging_history cell by writing its day number into tv_day.
 */
package com.history.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jf.powersave.almighty.R

/** Month grid of the charging history: one cell per day number; -1 is a blank leading cell. */
class HistoryAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.sj_item_charging_history) {

    override fun convert(holder: BaseViewHolder, item: Int) {
        // -1 writes empty text, so a reused cell loses its old number.
        holder.setText(R.id.tv_day, if (item == -1) "" else item.toString())
    }
}
