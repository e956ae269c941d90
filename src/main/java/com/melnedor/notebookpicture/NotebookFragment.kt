/*
 * Shows the saved notebooks in a two-column staggered grid, or an empty-state layout when there
 * are none. Both the add button and a tapped item go through PhoneValidator.checkAndRun before
 * opening AddNotebookActivity, with this fragment passed as the StringCallback. When that callback
 * reports "add", the list is reloaded from NotebookStore. The list is also reloaded by reload()
 * and on every onResume, and a preference flag lets onResume show the banner a second time.
 */
package com.melnedor.notebookpicture

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.melnedor.app.base.BaseFragment
import com.jf.powersave.almighty.R
import com.common.util.PrefsHelper
import com.common.util.StatusBarHelper
import com.common.util.ViewClickHelper
import com.phone.check.PhoneValidator

class NotebookFragment : BaseFragment(), StringCallback {
    private var adapter: NotebookAdapter? = null
    /**
     * Read at each click, so every notebook added from this fragment gets the time of the click.
     */
    private val dateParts get() = NotebookStore.currentDateTime()
    /**
     * Snapshot from the last showList call. Item clicks index into it by adapter position, so it
     * must match the list last given to the adapter.
     */
    private var notebooks: List<PictureConfig> = emptyList()
    
    override fun getLayoutId(): Int = R.layout.fragment_notebook
    
    override fun initView() {
        // Set true here so that onResume, seeing the flag, shows the banner again once and then
        // clears it.
        PrefsHelper.put("isFirst4", true)
        val adContainer = requireView().findViewById<FrameLayout>(R.id.fl_container)
        PhoneValidator.showBanner(requireActivity(), adContainer)
        StatusBarHelper.fitTitleBar(
            requireActivity(),
            requireView().findViewById<RelativeLayout>(R.id.rl_notebook_top)
        )
        StatusBarHelper.setLightMode(requireActivity(), true)
        requireView().findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
        ViewClickHelper.bindClick(requireView().findViewById<ImageView>(R.id.iv_notebook_add), object : ViewClickHelper.ClickAction {
                override fun onClick() {
                    PhoneValidator.checkAndRun(requireActivity()) {
                        AddNotebookActivity.start(
                            requireActivity(),
                            PictureConfig(childIds = dateParts),
                            this@NotebookFragment
                        )
                    }
                }
            })
        // Two vertical columns, with vertical scrolling turned off in the layout manager itself.
        val layoutManager = object : StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) {
            override fun canScrollVertically(): Boolean = false
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_notebook).layoutManager = layoutManager
        adapter = NotebookAdapter()
        requireView().findViewById<RecyclerView>(R.id.recycler_notebook).adapter = adapter
        adapter?.setOnItemClickListener { _, _, position ->
            PhoneValidator.checkAndRun(requireActivity()) {
                // Passes the stored item at the tapped position instead of a new PictureConfig,
                // with the same callback as the add button.
                AddNotebookActivity.start(requireActivity(), notebooks[position], this@NotebookFragment)
            }
        }
    }
    
    override fun reload() {
        showList()
    }
    
    override fun onResult(status: String?) {
        // Only the "add" status refreshes the list; null or any other status leaves it unchanged.
        if (status == "add") {
            showList()
        }
    }
    
    private fun showList() {
        // toList gives a separate list, so later changes to what loadItems returned do not shift
        // the positions used for clicks.
        notebooks = NotebookStore.loadItems().toList()
        // On an empty result the adapter keeps its old rows; only visibility changes, hiding the
        // grid and showing ll_empty.
        if (notebooks.isNotEmpty()) {
            adapter?.setList(notebooks)
            requireView().findViewById<RecyclerView>(R.id.recycler_notebook).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
        } else {
            requireView().findViewById<RecyclerView>(R.id.recycler_notebook).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
        }
    }
    
    override fun onResume() {
        super.onResume()
        showList()
        // True only while the flag set in initView has not yet been cleared, so this branch runs
        // once per flag set.
        if (PrefsHelper.getBoolean("isFirst4")) {
            PrefsHelper.put("isFirst4", false)
            val adContainer = requireView().findViewById<FrameLayout>(R.id.fl_container)
            PhoneValidator.showBanner(requireActivity(), adContainer)
        }
    }
}
