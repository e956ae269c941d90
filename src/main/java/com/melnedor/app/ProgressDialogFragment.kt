/*
 * Shows a dialog with one message line, taken from the string resource passed to newInstance, or
 * the loaing string when none is given. Views are found through a per-fragment cache that is
 * filled on demand and emptied when the view is destroyed.
 */
package com.melnedor.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.jf.powersave.almighty.R

class ProgressDialogFragment : DialogFragment() {
    private var messageResId: Int? = null
    private var viewCache: HashMap<Int, View?>? = null
    companion object {
        /**
         * A null id makes onViewCreated fall back to the loaing string.
         */
        fun newInstance(messageResId: Int?) = ProgressDialogFragment().apply { this.messageResId = messageResId }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.sj_fragment_progress_dialog, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        (findView(R.id.tvMessage) as TextView).text = getString(messageResId ?: R.string.loaing)
    }

    
    override fun onDestroyView() {
        super.onDestroyView()
        // Emptied so a later view hierarchy never receives views cached from the destroyed one.
        clearViewCache()
    }
    
    fun findView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A cached null is treated as a miss and looked up again.
        viewCache?.get(resId)?.let {
            return it
        }
        // Before onCreateView or after onDestroyView there is no view, so null is returned and
        // nothing is cached.
        val view = view ?: return null
        val found = view.findViewById<View>(resId)
        viewCache?.put(resId, found)
        return found
    }
    
    fun clearViewCache() {
        viewCache?.clear()
    }
}
