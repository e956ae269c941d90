/*
 * Wires two buttons that close the dialog and then call the listener. Closing by the back key or
 * an outside touch calls neither method, so the caller hears nothing in that case.
 */
package com.widget.dialog

import android.content.Context
import android.widget.TextView
import com.jf.powersave.almighty.R

/** Asks the user to allow modifying system settings: 去开启 reports onConfirm, 取消 onCancel; both close it. */
class PermissionDialog(context: Context) : BaseDialog(context) {

    interface OnPermissionListener {
        fun onConfirm()
        fun onCancel()
    }

    private var listener: OnPermissionListener? = null

    fun setOnPermissionListener(listener: OnPermissionListener) {
        this.listener = listener
    }

    override fun getLayoutId(): Int = R.layout.dialog_permission

    override fun initView() {
        findViewById<TextView>(R.id.tv_permission_confirm).setOnClickListener {
            // The listener runs after dismiss starts, so with an exit animator the dialog may
            // still be on screen meanwhile.
            dismiss()
            listener?.onConfirm()
        }
        findViewById<TextView>(R.id.tv_permission_cancel).setOnClickListener {
            dismiss()
            listener?.onCancel()
        }
    }
}
