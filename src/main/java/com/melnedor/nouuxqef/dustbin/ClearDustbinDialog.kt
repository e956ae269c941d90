/*
 * A confirmation dialog for emptying the dustbin. The base dialog inflates dialog_clear_dustbin
 * with a 0.8 background dim, and initView wires its two buttons. The quit button calls the
 * listener's onConfirm and then dismisses. Cancel only dismisses. Both animator hooks go through
 * the local helpers below.
 */
package com.melnedor.nouuxqef.dustbin

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView

import com.jf.powersave.almighty.R
import com.widget.dialog.BaseDialog

class ClearDustbinDialog(context: Context) :
    BaseDialog(context) {
    interface OnConfirmListener {
        fun onConfirm()
    }

    /**
     * The caller sets this before showing the dialog. If it stays null, confirming just closes the
     * dialog.
     */
    var listener: OnConfirmListener? = null
    private val layoutId = R.layout.dialog_clear_dustbin
    private var context: Context = context

    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun createEnterAnimator(): AnimatorSet? {
        return defaultShowAnimator()
    }

    override fun createExitAnimator(): AnimatorSet? {
        return defaultDismissAnimator()
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initView() {
        findViewById<TextView>(R.id.bt_quit)
            .setOnClickListener {
                listener?.onConfirm()
                dismiss()
            }

        findViewById<TextView>(R.id.bt_cancle)
            .setOnClickListener {
                dismiss()
            }
    }

    // This dialog uses no show animation.
    protected fun defaultShowAnimator(): Nothing? {
        return null
    }

    // This dialog uses no dismiss animation.
    protected fun defaultDismissAnimator(): Nothing? {
        return null
    }
}
