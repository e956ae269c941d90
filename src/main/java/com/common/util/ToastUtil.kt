/*
 * Shows a short toast from the application context; null shows empty text.
 */
package com.common.util

import android.widget.Toast
import com.app.di.App

object ToastUtil {
    fun show(message: CharSequence?) {
        Toast.makeText(App.CONTEXT, message ?: "", Toast.LENGTH_SHORT).show()
    }
}
