/*
 * Binding only reads each DeductionItem and never writes isChecked back from the checkbox.
 */
package com.melnedor.app.tax

import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jf.powersave.almighty.R

/** Rows of SpecialItemActivity: name, monthly amount and a tick for a chosen item. */
class DeductionAdapter : BaseQuickAdapter<DeductionItem, BaseViewHolder>(R.layout.item_deduction) {

    override fun convert(holder: BaseViewHolder, item: DeductionItem) {
        holder.setText(R.id.tv_item_name, item.name)
        // Amounts carry the yuan-per-month suffix, as in 1000元/月.
        holder.setText(R.id.tv_item_amount, "${item.amount}元/月")
        holder.getView<CheckBox>(R.id.cb_item).isChecked = item.isChecked
    }
}
