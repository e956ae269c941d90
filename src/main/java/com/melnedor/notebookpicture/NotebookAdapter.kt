/*
 * Binds each PictureConfig to an item_notebook row: the picture's imageRes, or a fixed icon when
 * there is no picture, then a date, a time, a title and a subtitle.
 */
package com.melnedor.notebookpicture

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jf.powersave.almighty.R

class NotebookAdapter : BaseQuickAdapter<PictureConfig, BaseViewHolder>(R.layout.item_notebook) {
    override fun convert(holder: BaseViewHolder, item: PictureConfig) {
        if (item.picture != null) {
            holder.setImageResource(R.id.iv_notebook_image, item.picture!!.imageRes)
        } else {
            holder.setImageResource(R.id.iv_notebook_image, R.mipmap.icon_notebook_one)
        }
        // Indices 1 and 2 of childIds are joined as "a/b"; with a null childIds each part prints
        // as "null", so this line does not throw, unlike the time line below.
        holder.setText(
            R.id.tv_notebook_date,
            "${item.childIds?.get(1)}/${item.childIds?.get(2)}"
        )
        // Throws if childIds is null. Index 3 (hour of day) below 12 shows 上午, otherwise 下午,
        // before index 4 (the 12-hour hour): 15:07 shows as "下午3:7".
        holder.setText(
            R.id.tv_notebook_day,
            "  " +
                    (if (item.childIds!![3] < 12) "上午" else "下午") +
                    "${item.childIds?.get(4)}:${item.childIds?.get(5)}"
        )
        // Title and subtitle are shown as given, with no fallback text.
        holder.setText(R.id.tv_notebook_title, item.title)
        holder.setText(R.id.tv_notebook_content, item.subtitle)
    }
}
