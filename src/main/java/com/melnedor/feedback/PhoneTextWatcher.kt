/*
 * Implements TextWatcher with three empty callbacks, so attaching it to a field leaves the text
 * and its handling unchanged.
 */
package com.melnedor.feedback

import android.text.Editable
import android.text.TextWatcher

class PhoneTextWatcher : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(editable: Editable) {
    }
}
