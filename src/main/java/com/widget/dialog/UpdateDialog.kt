/*
 * Builds its texts from the values passed at construction. A null versionId shows as "null" in the
 * title, and a null mustUpdate counts as an optional update.
 */
package com.widget.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.jf.powersave.almighty.R

/**
 * Offers the server's newer version: its number and notes, 立即更新 opens downloadUrl. A required
 * update (mustUpdate) has no 以后再说 and cannot be cancelled.
 */
class UpdateDialog(
    context: Context,
    private val versionId: String?,
    private val versionBody: String?,
    private val downloadUrl: String?,
    private val mustUpdate: Boolean?
) : BaseDialog(context) {

    override fun getLayoutId(): Int = R.layout.dialog_update

    override fun initView() {
        val required = mustUpdate == true
        // A required update also ignores the back key and outside touches, leaving 立即更新 as the
        // only button that acts.
        setCancelable(!required)
        findViewById<TextView>(R.id.tv_update_version).text = "发现新版本 V$versionId"
        findViewById<TextView>(R.id.tv_update_body).text = versionBody
        val later = findViewById<TextView>(R.id.tv_update_later)
        later.visibility = if (required) View.GONE else View.VISIBLE
        later.setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_update_now).setOnClickListener {
            ownerContext().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
            // A required update stays open after the view intent is sent, so returning to the app
            // shows it again.
            if (!required) dismiss()
        }
    }
}
