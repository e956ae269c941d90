/*
 * Shows a one-button dialog with no enter or exit animation. Tapping bt_quit calls the listener,
 * if there is one, and then dismisses the dialog.
 */
package com.melnedor.nouuxqef.dustbin

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import com.jf.powersave.almighty.R
import com.widget.dialog.BaseDialog

class ClearDustbinSuccessDialog(context: Context) : BaseDialog(context) {
    private val context: Context
    private val layoutId = R.layout.dialog_clear_dustbin_success
    private var listener: OnConfirmListener? = null
    /**
     * noEnterAnimator and noExitAnimator return null, so both casts yield null.
     */
    public override fun createEnterAnimator(): AnimatorSet? {
        return noEnterAnimator() as AnimatorSet?
    }

    public override fun createExitAnimator(): AnimatorSet? {
        return noExitAnimator() as AnimatorSet?
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    protected override fun initView() {
        // The listener runs before dismiss, while the dialog is still showing.
        findViewById<TextView>(R.id.bt_quit).setOnClickListener { view ->
            if (getListener() != null) getListener()!!.onConfirm()
            dismiss()
        }
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    fun getListener(): OnConfirmListener? {
        return listener
    }

    interface OnConfirmListener {
        fun onConfirm()
    }

    protected fun noEnterAnimator(): Void? {
        return null
    }

    protected fun noExitAnimator(): Void? {
        return null
    }

    init {
        this.context = context
    }
}
