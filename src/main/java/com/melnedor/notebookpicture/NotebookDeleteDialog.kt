/*
 * Delete confirmation dialog. It shows a banner in its container, calls the registered
 * OnDeleteListener and then dismisses when confirm is tapped, and only dismisses on cancel. It
 * uses a 0.8 width ratio and no enter or exit animators.
 */
package com.melnedor.notebookpicture

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.phone.check.PhoneValidator
import com.jf.powersave.almighty.R
import com.widget.dialog.BaseDialog
import com.common.util.ViewClickHelper

class NotebookDeleteDialog(context: Context) :
    BaseDialog(context) {

    override fun initView() {
        val adContainer = findViewById<FrameLayout>(R.id.fl_container)
        // ownerContext() must return an Activity here, or the cast throws.
        PhoneValidator.showBanner(ownerContext() as Activity, adContainer)
        val sure = findViewById<TextView>(R.id.notebook_delete_sure)
        val cancel = findViewById<TextView>(R.id.notebook_delete_cancel)

        ViewClickHelper.bindClick(sure) {
            // With no listener set, confirming only closes the dialog.
            onDeleteListener?.delete()
            dismiss()
        }

        ViewClickHelper.bindClick(cancel) {
            dismiss()
        }
    }

    override fun getDialogWidthRatio(): Float {
        return 0.8f
    }

    override fun createEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun createExitAnimator(): AnimatorSet? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_notebook_delete
    }

    /**
     * Read only when confirm is tapped, so the listener can be set before or after the view is
     * initialised.
     */
    private var onDeleteListener: OnDeleteListener? = null

    fun setOnDeleteListener(listener: OnDeleteListener) {
        onDeleteListener = listener
    }

    interface OnDeleteListener {
        fun delete()
    }
}
