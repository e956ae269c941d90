/*
 * Looks up the mode's title and description in two parallel string arrays, then reports the chosen
 * mode through OnSelectListener after closing.
 */
package com.widget.dialog

import android.content.Context
import android.widget.TextView
import com.jf.powersave.almighty.R

/** Shows what power-saving mode `mode` (2 to 4) changes; 开启 reports that mode, 取消 just closes. */
class ModeSelectDialog(context: Context, private val mode: Int) : BaseDialog(context) {

    interface OnSelectListener {
        fun onSelect(mode: Int)
    }

    private var listener: OnSelectListener? = null

    fun setOnSelectListener(listener: OnSelectListener) {
        this.listener = listener
    }

    override fun getLayoutId(): Int = R.layout.dialog_mode_select

    override fun initView() {
        // Both arrays are read at mode - 1: mode 2 reads entry 1, and a mode below 1 or above the
        // array size throws ArrayIndexOutOfBoundsException.
        findViewById<TextView>(R.id.tv_mode_title).text = context.resources.getStringArray(R.array.mode_names)[mode - 1]
        findViewById<TextView>(R.id.tv_mode_content).text = context.resources.getStringArray(R.array.mode_descs)[mode - 1]
        findViewById<TextView>(R.id.tv_mode_confirm).setOnClickListener {
            dismiss()
            listener?.onSelect(mode)
        }
        findViewById<TextView>(R.id.tv_mode_cancel).setOnClickListener { dismiss() }
    }
}
