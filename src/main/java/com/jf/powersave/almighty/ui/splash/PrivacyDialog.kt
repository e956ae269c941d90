/*
 * Shows dialog_privacy in a plain Dialog whose two text views report the choice to one Callback.
 */
package com.jf.powersave.almighty.ui.splash

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.jf.powersave.almighty.R

/** The first-run privacy consent: agree or disagree, nothing else closes it. */
object PrivacyDialog {

    interface Callback {
        fun onAgree()
        fun onDisagree()
    }

    fun show(activity: Activity, callback: Callback): Dialog {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_privacy)
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            // Dismissing before the callback lets the callback finish the activity or open another
            // screen without leaving the dialog showing.
            dialog.dismiss()
            callback.onAgree()
        }
        dialog.findViewById<TextView>(R.id.tv_disagree).setOnClickListener {
            dialog.dismiss()
            callback.onDisagree()
        }
        dialog.show()
        return dialog
    }
}
