/*
 * The companion's start stores the PictureConfig and the callback in static fields before
 * launching, and initView reads them, so the screen works only when opened through start. Edits
 * stay in the views and in the picture field until Save. Save copies them into that same config
 * object, which the caller also holds, and only then hands it to NotebookStore.
 */
package com.melnedor.notebookpicture

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import com.common.util.StatusBarHelper
import com.common.util.ViewClickHelper
import com.jf.powersave.almighty.R
import com.melnedor.app.base.BaseActivity

/**
 * Writes or edits one notebook: title, content and picture.
 * Saving or deleting goes through NotebookStore, then reports "add" to the caller and closes.
 */
class AddNotebookActivity : BaseActivity() {

    // The picture shown and saved; the note keeps its own until Save
    private var picture: PictureItem? = null

    override fun getLayoutId(): Int = R.layout.activity_add_notebook

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.fitTitleBar(this, findViewById<RelativeLayout>(R.id.rl_add_notebook_top))
        StatusBarHelper.setLightMode(this, true)
        picture = config.picture
        findViewById<EditText>(R.id.edt_title).setText(config.title)
        findViewById<NoteEditText>(R.id.edt_content).setText(config.subtitle)
        showPicture()

        ViewClickHelper.bindClick(findViewById(R.id.iv_back)) { finish() }
        ViewClickHelper.bindClick(findViewById(R.id.iv_add_notebook_picture)) {
            val dialog = NotebookPictureDialog.newInstance()
            dialog.setOnSaveListener(object : NotebookPictureDialog.OnSaveListener {
                override fun onSave(item: PictureItem) {
                    picture = item
                    showPicture()
                    dialog.dismiss()
                }
            })
            dialog.showAllowingStateLoss(supportFragmentManager, "notebook_picture")
        }
        ViewClickHelper.bindClick(findViewById(R.id.tv_delete)) {
            val dialog = NotebookDeleteDialog(this)
            dialog.setOnDeleteListener(object : NotebookDeleteDialog.OnDeleteListener {
                override fun delete() {
                    // Removes the config object given to start. The caller then hears the same
                    // "add" as after a save, so the string does not tell a delete from a save.
                    NotebookStore.removeItem(config)
                    callback.onResult("add")
                    finish()
                }
            })
            dialog.show()
        }
        ViewClickHelper.bindClick(findViewById(R.id.tv_save)) {
            // Title and content are stored as typed, blank ones included; nothing is checked
            // before saving.
            config.title = findViewById<EditText>(R.id.edt_title).text.toString()
            config.subtitle = findViewById<NoteEditText>(R.id.edt_content).text.toString()
            config.picture = picture
            // A new notebook (iconRes 0) gets its own key, one above the largest stored
            if (config.iconRes == 0) {
                // Example: stored keys 1, 2 and 5 give the new note 6; with nothing stored,
                // maxOfOrNull returns null and the key becomes 1.
                config.iconRes = (NotebookStore.loadItems().maxOfOrNull { it.iconRes } ?: 0) + 1
            }
            // An edited note keeps its nonzero iconRes, so new and edited notes reach addItem
            // through the same call, told apart only by that key.
            NotebookStore.addItem(config)
            callback.onResult("add")
            finish()
        }
    }

    // Without a chosen picture the note shows the default icon, as in the list
    private fun showPicture() {
        findViewById<ImageView>(R.id.iv_add_notebook_picture)
            .setImageResource(picture?.imageRes ?: R.mipmap.icon_notebook_one)
    }

    companion object {
        /**
         * Static, so they outlive the activity: they keep the last config and callback until the
         * next start replaces them, and reading them before any start throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var config: PictureConfig
        private lateinit var callback: StringCallback

        /** Opens the editor for config (a new one has iconRes 0); callback hears "add" after a save or delete. */
        fun start(activity: Activity, config: PictureConfig, callback: StringCallback) {
            this.config = config
            this.callback = callback
            activity.startActivity(Intent(activity, AddNotebookActivity::class.java))
        }
    }
}
