// Stand-in for the Anko library (not served by any registry): only the members this app calls.
@file:JvmName("Anko")
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import java.io.Serializable

/** An intent for T with each pair put as an extra. */
fun <T> intentFor(context: Context, target: Class<T>, params: Array<out Pair<String, Any?>>): Intent {
    val intent = Intent(context, target)
    for ((key, value) in params) {
        // Anko also accepts array values, and for other types it throws AnkoException rather than
        // IllegalArgumentException.
        when (value) {
            null -> intent.putExtra(key, null as Serializable?)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is CharSequence -> intent.putExtra(key, value)
            is Bundle -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
        }
    }
    // Anko adds no FLAG_ACTIVITY_NEW_TASK here; this stub adds it for any context that is not an
    // Activity.
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return intent
}

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(intentFor(this, T::class.java, params))

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var View.backgroundResource: Int
    @Deprecated("write-only", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException()
    set(value) = setBackgroundResource(value)
