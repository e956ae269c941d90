/*
 * Binds each MonthPayItem to one item_month row and labels the row with its 1-based position.
 */
package com.melnedor.nouuxqef.monthpay

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jf.powersave.almighty.R

class MonthPayAdapter : BaseQuickAdapter<MonthPayItem, BaseViewHolder>(R.layout.item_month) {
    override fun convert(holder: BaseViewHolder, item: MonthPayItem) {
        holder.setText(R.id.tv_num, "第${holder.adapterPosition+1}期")
        // Each amount is scaled by 10000 and rounded to two decimals, so 0.35 shows as 3500.00.
        holder.setText(R.id.tv_month_pay, "%.2f".format(item.monthPay*10000))
        holder.setText(R.id.tv_local_pay, "%.2f".format(item.localPay*10000))
        holder.setText(R.id.tv_extra_pay, "%.2f".format(item.extraPay*10000))
        holder.setText(R.id.tv_last_pay, "%.2f".format(item.lastPay*10000))

    }
}
