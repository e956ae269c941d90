package com.melnedor.notebookpicture

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The multi-line text field of the note and paper-ball editors; a plain EditText.
 */
class NoteEditText(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs)
