// Stand-in for Anko's support-fragment helpers (not served by any registry): only startActivity.
@file:JvmName("SupportAnko")
package org.jetbrains.anko.support.v4

import android.app.Activity
import androidx.fragment.app.Fragment
import org.jetbrains.anko.intentFor

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(intentFor(requireActivity(), T::class.java, params))
