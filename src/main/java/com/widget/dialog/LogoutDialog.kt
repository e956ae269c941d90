/*
 * Fills the same confirm layout as DeleteDialog with logout texts. The step given at construction
 * picks the message once in initView, so one dialog instance shows one step.
 */
package com.widget.dialog

import android.content.Context
import android.widget.TextView
import com.jf.powersave.almighty.R

/**
 * Account unregister confirmation. step 0 explains what unregistering does; step 1 is the final
 * confirmation. The confirm button closes the dialog and runs the callback set with setOnConfirm.
 */
class LogoutDialog(context: Context, private val step: Int) : BaseDialog(context) {

    private var onConfirm: (() -> Unit)? = null

    fun setOnConfirm(action: () -> Unit) {
        onConfirm = action
    }

    override fun getLayoutId(): Int = R.layout.dialog_account_confirm

    override fun initView() {
        findViewById<TextView>(R.id.tv_dialog_title).setText(R.string.api_logout_title)
        findViewById<TextView>(R.id.tv_dialog_message).setText(
            if (step == 0) R.string.api_logout_message else R.string.api_logout_message_final
        )
        findViewById<TextView>(R.id.tv_dialog_confirm).setText(R.string.api_logout_confirm)
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            // The click reads onConfirm when it fires, so a callback set after the dialog was
            // created still takes effect.
            dismiss()
            onConfirm?.invoke()
        }
    }
}
