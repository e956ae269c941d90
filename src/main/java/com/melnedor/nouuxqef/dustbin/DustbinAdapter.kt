/*
 * Binds DustbinItem content into item_dustbin rows through BaseQuickAdapter and marks only the row
 * at position 0 as newest.
 */
package com.melnedor.nouuxqef.dustbin

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jf.powersave.almighty.R

class DustbinAdapter(mcontext: Context) : BaseQuickAdapter<DustbinItem, BaseViewHolder>(
    R.layout.item_dustbin
) {
    private val mContext: Context

    init {
        mContext = mcontext
    }

    override fun convert(holder: BaseViewHolder, item: DustbinItem) {
        holder.setText(R.id.tv_content, item.content)
        // Only the first (newest) entry shows the "newest" marker
        if (holder.adapterPosition == 0) holder.setGone(R.id.iv_newest, false) else holder.setGone(
            R.id.iv_newest,
            true
        )
    }
}
