/*
 * Reuses the shared account-confirm layout and only swaps in the delete texts, so it has the same
 * view ids as LogoutDialog.
 */
package com.widget.dialog

import android.content.Context
import android.widget.TextView
import com.jf.powersave.almighty.R

/** Delete-user confirmation: confirm closes the dialog and runs the callback set with setOnConfirm. */
class DeleteDialog(context: Context) : BaseDialog(context) {

    private var onConfirm: (() -> Unit)? = null

    fun setOnConfirm(action: () -> Unit) {
        onConfirm = action
    }

    override fun getLayoutId(): Int = R.layout.dialog_account_confirm

    override fun initView() {
        findViewById<TextView>(R.id.tv_dialog_title).setText(R.string.api_delete_title)
        findViewById<TextView>(R.id.tv_dialog_message).setText(R.string.api_delete_message)
        findViewById<TextView>(R.id.tv_dialog_confirm).setText(R.string.api_delete_confirm)
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            // dismiss comes first, so with an exit animator the callback runs while the dialog is
            // still animating out. If setOnConfirm was never called, confirm only closes the
            // dialog.
            dismiss()
            onConfirm?.invoke()
        }
    }
}
