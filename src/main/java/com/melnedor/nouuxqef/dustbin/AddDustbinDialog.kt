/*
 * Shows a dialog for writing one text entry into DustbinStore. initView wires everything: it works
 * out the next id, restores a draft from the "dustbin_history" preference, and keeps a "n/1000"
 * counter in step with the editor. Cancel keeps the text as a draft. Confirm clears the draft,
 * stores the trimmed text while "dustbinCount" is below 1000, then calls the listener.
 */
package com.melnedor.nouuxqef.dustbin

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.FrameLayout
import android.widget.TextView
import com.melnedor.notebookpicture.NoteEditText
import com.jf.powersave.almighty.R
import com.common.util.PrefsHelper
import com.widget.dialog.BaseDialog
import com.phone.check.PhoneValidator
import com.common.util.ViewClickHelper

class AddDustbinDialog(val mContext: Context) : BaseDialog(mContext) {
    private var listener: OnConfirmListener? = null
    /**
     * Set once in initView and read by saveDustbinItem; with an empty store it is 1, and if
     * "dustbin_id" holds 7 it becomes 8.
     */
    private var dustbinId = 0
    override fun createEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun createExitAnimator(): AnimatorSet? {
        return null
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    protected override fun initView() {
        PhoneValidator.showBanner(
            mContext as Activity,
            findViewById<FrameLayout>(R.id.fl_ad_delete_wardrobe),
        )
        // Ids restart at 1 when the store is empty, otherwise continue from the last saved id
        if (DustbinStore.getItems().size == 0) dustbinId = 1 else dustbinId = getDustbinId() + 1
        // Restore an unsaved draft
        if (!TextUtils.isEmpty(PrefsHelper.getString("dustbin_history"))) {
            findViewById<NoteEditText>(R.id.edt_content).setText(PrefsHelper.getString("dustbin_history"))
            // The counter shows the raw length, so a draft of 12 characters including spaces shows
            // "12/1000".
            findViewById<TextView>(R.id.tv_count).text =
                findViewById<NoteEditText>(R.id.edt_content).text.toString().length.toString() + "/1000"
        }
        findViewById<NoteEditText>(R.id.edt_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // Runs after every edit, so typing, deleting and pasting all refresh the counter in
            // the same format used when a draft is restored.
            override fun afterTextChanged(editable: Editable?) {
                findViewById<TextView>(R.id.tv_count).text =
                    findViewById<NoteEditText>(R.id.edt_content).text.toString().length.toString() + "/1000"
            }
        })
        // Cancelling keeps the current text as a draft
        ViewClickHelper.bindClick(findViewById<TextView>(R.id.tv_cancel)) {
            PhoneValidator.checkAndRun(
                mContext as Activity
            ) {
                // The draft is saved untrimmed, so whitespace-only text comes back the next time
                // the dialog opens.
                PrefsHelper.put(
                    "dustbin_history",
                    findViewById<NoteEditText>(R.id.edt_content).text.toString()
                )
                dismiss()
            }
        }
        ViewClickHelper.bindClick(findViewById<TextView>(R.id.tv_sure)) {
            // When the trimmed text is empty, confirm does nothing: the dialog stays open and the
            // draft is kept.
            if (!TextUtils.isEmpty(
                    findViewById<NoteEditText>(R.id.edt_content).text.toString().trim())
            ) {
                PrefsHelper.put("dustbin_history", "")
                // At 1000 paper balls the dustbin refuses the ball, so it is not stored.
                if (PrefsHelper.getInt("dustbinCount") < 1000) saveDustbinItem()
                // The listener is called even when the 1000 limit stopped the item from being
                // stored.
                if (listener != null) {
                    listener!!.onConfirm()
                }
                dismiss()
            }
        }
    }

    private fun saveDustbinItem() {
        // The id is stored before the item, so the next dialog continues from this id.
        setDustbinId(dustbinId)
        val dustbinItem = DustbinItem()
        dustbinItem.id = dustbinId
        // Content is trimmed, unlike the draft and the counter.
        dustbinItem.content =
            findViewById<NoteEditText>(R.id.edt_content).text.toString().trim()
        DustbinStore.addItem(dustbinItem)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_add_dustbin
    }

    /**
     * "dustbin_id" holds the last id handed out, not a count of items.
     */
    fun setDustbinId(id: Int) {
        PrefsHelper.put("dustbin_id", id)
    }

    fun getDustbinId(): Int {
        return PrefsHelper.getInt("dustbin_id")
    }

    /**
     * Only one listener is kept, so a later call replaces the earlier one.
     */
    fun setListener(listener: OnConfirmListener) {
        this.listener = listener
    }

    interface OnConfirmListener {
        fun onConfirm()
    }
}
