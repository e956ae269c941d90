/*
 * Shows a full-width dialog with a two-column grid of eight fixed pictures, of which at most one
 * can be checked. Taps go through the child click listener set in setupAdapter, which keeps
 * selectedMap (grid position), selectedIds (image resource) and the adapter's own map in step.
 * Each onResume builds a fresh adapter seeded from selectedMap. The save button hands the chosen
 * resource to the OnSaveListener. Cancelling or destroying the dialog empties the selection.
 */
package com.melnedor.notebookpicture

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.util.ToastUtil
import com.common.util.ViewClickHelper
import com.jf.powersave.almighty.R

class NotebookPictureDialog : DialogFragment() {

    /**
     * Called from the save click with the selected picture; that click handler does not dismiss
     * the dialog itself.
     */
    interface OnSaveListener {
        fun onSave(item: PictureItem)
    }

    private var listener: OnSaveListener? = null
    fun getOnSaveListener(): OnSaveListener? = listener

    fun setOnSaveListener(listener: OnSaveListener?) {
        this.listener = listener
    }

    private var adapter: NotebookPictureAdapter? = null
    /**
     * Holds the checked grid positions, never more than one entry; it outlives onResume so each
     * new adapter can be reseeded from it.
     */
    private val selectedMap = mutableMapOf<Int, Boolean>()
    /**
     * Holds the image resource ids that match selectedMap; save reports only the first entry.
     */
    private val selectedIds = mutableListOf<Int>()
    private val pictures = arrayListOf(
        PictureItem(R.mipmap.icon_notebook_one),
        PictureItem(R.mipmap.icon_notebook_two),
        PictureItem(R.mipmap.icon_notebook_three),
        PictureItem(R.mipmap.icon_notebook_four),
        PictureItem(R.mipmap.icon_notebook_five),
        PictureItem(R.mipmap.icon_notebook_six),
        PictureItem(R.mipmap.icon_notebook_seven),
        PictureItem(R.mipmap.icon_notebook_eight),
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle? ) = inflater.inflate(R.layout.dialog_notebook_picture, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.popwindowDialog)
    }

    override fun onResume() {
        super.onResume()
        //设置宽度
        val window = dialog?.window
        val metrics = activity!!.resources.displayMetrics
        val params = window!!.attributes
        // The window takes the full display width, its height follows the content, and this is
        // reapplied on every resume.
        params.width = metrics.widthPixels
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = params
        adapter = NotebookPictureAdapter()
        adapter?.run {
            addChildClickViewIds(R.id.iv_notebook_picture)
            // The rebuilt adapter shows the selection kept from before.
            selectedMap.keys.forEach { setSelected(it, true) }
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_notebook_picture).run {
            adapter = this@NotebookPictureDialog.adapter
            layoutManager = GridLayoutManager(requireContext(), 2, RecyclerView.VERTICAL, false)
        }
        // Data and the tap handler are attached only when the fragment is not hidden; otherwise
        // the new adapter is left without data.
        if(!isHidden) setupAdapter()

        ViewClickHelper.bindClick(requireView().findViewById(R.id.tv_notebook_picture_save), object : ViewClickHelper.ClickAction {
            override fun onClick() {
                // Save wraps selectedIds[0] in a new PictureItem. With nothing selected, the
                // listener is not called and a prompt goes to ToastUtil.show instead.
                if(selectedIds.size > 0) {
                    listener?.onSave(PictureItem(selectedIds[0]))
                } else {
                    ToastUtil.show("请选择图片")
                }
            }
        })
    }

    /**
     * Loads the pictures and installs single-choice toggling; for example, tapping position 3
     * while 1 is checked leaves selectedMap as {3: true} and selectedIds holding the resource at
     * index 3.
     */
    private fun setupAdapter() {
        adapter?.setNewData(pictures)
        adapter?.setOnItemChildClickListener { adapter, view, position: Int ->
            val item = adapter.data[position] as PictureItem
            if(view.id == R.id.iv_notebook_picture) {
                val wasSelected = selectedMap.containsKey(position)
                // Tapping the checked cell unchecks it, and since only that cell changed, one
                // notifyItemChanged is enough.
                if(wasSelected) {
                    selectedMap.clear()
                    // The lambda's adapter parameter shadows the field, so this.adapter is what
                    // reaches the NotebookPictureAdapter whose map drives the icons.
                    this.adapter!!.clearSelection()

                    selectedIds.clear()
                    adapter.notifyItemChanged(position)
                } else {
                    // The old check is dropped from all three stores first; its position is lost
                    // after the clear, so the whole grid is refreshed below.
                    selectedMap.clear()
                    this.adapter!!.run {
                        clearSelection()

                        selectedIds.clear()
                        selectedMap.put(position, true)
                        selectedIds.add(item.imageRes)
                        setSelected(position, true)
                    }
                    adapter.notifyDataSetChanged()
                }

                val saveButton = requireView().findViewById<TextView>(R.id.tv_notebook_picture_save)
                saveButton.isEnabled = selectedIds.size > 0
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        selectedMap.clear()
        selectedIds.clear()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Only cancel and destroy clear the selection; any other dismissal keeps it, so reshowing
        // the same instance keeps its check.
        selectedMap.clear()
        selectedIds.clear()
    }

    /**
     * 通过反射设置 mDismissed / mShownByMe，再以 commitAllowingStateLoss 显示
     */
    fun showAllowingStateLoss(manager: FragmentManager, tag: String?) {
        // Each reflective write has its own try, so a missing field only prints a trace and the
        // show still goes ahead.
        try {
            val dismissed = DialogFragment::class.java.getDeclaredField("mDismissed")

            dismissed.isAccessible = true
            dismissed[this] = false
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        try {
            val shown = DialogFragment::class.java.getDeclaredField("mShownByMe")
            shown.isAccessible = true
            shown[this] = true
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        // If a fragment already holds this tag, that fragment is shown and this instance is never
        // added.
        val ft = manager.beginTransaction()
        val prevFragment = manager.findFragmentByTag(tag)
        if (prevFragment == null) {
            ft.add(this, tag)
        } else {
            ft.show(prevFragment)
        }
        ft.commitAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The arguments bundle is always empty.
         */
        fun newInstance(): NotebookPictureDialog {
            val args = Bundle()
            // No constructor argument, so the framework can recreate the dialog; the grid uses the
            // fragment's own context.
            val fragment = NotebookPictureDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
