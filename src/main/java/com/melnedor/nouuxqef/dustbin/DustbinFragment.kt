/*
 * Runs a dustbin screen whose fill level is a counter stored in PrefsHelper under "dustbinCount".
 * The add button opens AddDustbinDialog, and its confirm raises the counter by one, up to 1000.
 * When the counter is positive, the center button opens ClearDustbinDialog, and its confirm zeroes
 * the counter, clears DustbinStore and shows ClearDustbinSuccessDialog. Each change ends in
 * updateDustbinUi, which reloads the adapter from DustbinStore and then sets the tip, the clear
 * label, the list and nine images from the counter. Every click and confirm runs its work only
 * inside a PhoneValidator.checkAndRun callback.
 */
package com.melnedor.nouuxqef.dustbin

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnedor.app.base.BaseFragment
import com.google.android.flexbox.FlexboxLayoutManager
import com.jf.powersave.almighty.R
import com.common.util.PrefsHelper
import com.common.util.StatusBarHelper
import com.common.util.ToastUtil
import com.common.util.ViewClickHelper
import com.phone.check.PhoneValidator

class DustbinFragment : BaseFragment() {
  /**
   * Created in initViews. Until then it is null, and syncAdapterData's safe call leaves the list
   * untouched.
   */
  private var adapter: DustbinAdapter? = null

  override fun getLayoutId(): Int {
    return R.layout.activity_dustbin
  }

  override fun initViews() {
    // Both flags are written as true each time initViews runs. Nothing in this class reads them
    // back.
    PrefsHelper.put("isFirst", true)
    PrefsHelper.put("isFirst1", true)
    // Fits the rl_top title bar to the status bar, then turns status-bar light mode off for this
    // screen.
    StatusBarHelper.fitTitleBar(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_top))
    StatusBarHelper.setLightMode(requireActivity(), false)

    val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_dustbin)
    // FlexboxLayoutManager lets the items wrap onto new rows instead of scrolling in a single
    // line.
    recyclerView.layoutManager = FlexboxLayoutManager(requireActivity())
    adapter = DustbinAdapter(requireActivity())
    recyclerView.adapter = adapter
    // The adapter must be attached before this call so that syncAdapterData can fill it. The
    // screen then opens in the state the stored counter describes, for example an empty state when
    // it is 0.
    updateDustbinUi()

    ViewClickHelper.bindClick(requireView().findViewById(R.id.iv_add), object : ViewClickHelper.ClickAction {
      override fun onClick() {
          // The dialog is created and shown only inside the checkAndRun callback. If the callback
          // never runs, no dialog appears.
          PhoneValidator.checkAndRun(requireActivity()) {
              val dialog = AddDustbinDialog(requireActivity())
              dialog.setListener(object : AddDustbinDialog.OnConfirmListener {
                  override fun onConfirm() {
                      PhoneValidator.checkAndRun(requireActivity()) {
                          // The counter is read when the user confirms, not when the dialog opens.
                          // A stored 999 becomes 1000, while a stored 1000 fails the check below,
                          // stays unchanged and shows the limit toast.
                          val dustbinCount = PrefsHelper.getInt("dustbinCount",0)
                          if (dustbinCount < 1000) {
                              PrefsHelper.put("dustbinCount",(dustbinCount + 1))
                              updateDustbinUi()
                          } else {
                              // The toast tells the user the 1000-item limit has been reached. No
                              // UI refresh is needed because nothing changed.
                              ToastUtil.show("最多支持丢入1000个纸团")
                          }
                      }
                  }
              })
              dialog.show()
          }
      }
    })

    ViewClickHelper.bindClick(requireView().findViewById(R.id.iv_center), object : ViewClickHelper.ClickAction {
      override fun onClick() {
          // With a counter of 0, this click does nothing at all: no dialog and no toast.
          PhoneValidator.checkAndRun(requireActivity()) {
              if (PrefsHelper.getInt("dustbinCount",0) > 0) {
                  val dialog = ClearDustbinDialog(requireActivity())
                  dialog.listener = object : ClearDustbinDialog.OnConfirmListener {
                      override fun onConfirm() {
                          PhoneValidator.checkAndRun(requireActivity()) {
                              // The counter is zeroed and DustbinStore is cleared before
                              // updateDustbinUi runs. That way the refresh takes the empty branch,
                              // which hides every image, and loads the cleared store into the
                              // adapter. The success dialog comes last, over the already emptied
                              // screen.
                              PrefsHelper.put("dustbinCount",0)
                              DustbinStore.clear()
                              updateDustbinUi()
                              ClearDustbinSuccessDialog(requireActivity()).show()
                          }
                      }
                  }
                  dialog.show()
              }
          }
      }
    })

  }

  override fun loadBanner() {
    // Places the banner into the fl_n container through PhoneValidator.showBanner.
    PhoneValidator.showBanner(requireActivity(), requireView().findViewById<FrameLayout>(R.id.fl_n))
  }

  /**
   * Syncs the adapter first, then reads the counter from PrefsHelper to choose the layout. A
   * positive count shows the clear label and the list, hides the add tip, and reveals images. A
   * count of zero or below reverses all of this.
   */
  private fun updateDustbinUi() {
    syncAdapterData()
    if (PrefsHelper.getInt("dustbinCount",0) > 0) {
      requireView().findViewById<TextView>(R.id.tv_clear).visibility = View.VISIBLE
      requireView().findViewById<TextView>(R.id.tv_add_tip).visibility = View.GONE
      requireView().findViewById<RecyclerView>(R.id.rv_dustbin).visibility = View.VISIBLE
      // The counter is read again here. A count n from 1 to 9 makes img1 through imgn visible; for
      // example, 4 reveals img1 to img4. This branch only ever sets images to VISIBLE. Images are
      // hidden only in the else branch below, which runs after a clear has brought the counter to
      // 0.
      when (PrefsHelper.getInt("dustbinCount",0)) {
        1 -> requireView().findViewById<ImageView>(R.id.img1).visibility = View.VISIBLE
        2 -> {
          requireView().findViewById<ImageView>(R.id.img1).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img2).visibility = View.VISIBLE
        }

        3 -> {
          requireView().findViewById<ImageView>(R.id.img1).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img2).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img3).visibility = View.VISIBLE
        }

        4 -> {
          requireView().findViewById<ImageView>(R.id.img1).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img2).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img3).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img4).visibility = View.VISIBLE
        }

        5 -> {
          requireView().findViewById<ImageView>(R.id.img1).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img2).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img3).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img4).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img5).visibility = View.VISIBLE
        }

        6 -> {
          requireView().findViewById<ImageView>(R.id.img1).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img2).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img3).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img4).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img5).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img6).visibility = View.VISIBLE
        }

        7 -> {
          requireView().findViewById<ImageView>(R.id.img1).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img2).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img3).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img4).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img5).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img6).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img7).visibility = View.VISIBLE
        }

        8 -> {
          requireView().findViewById<ImageView>(R.id.img1).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img2).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img3).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img4).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img5).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img6).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img7).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img8).visibility = View.VISIBLE
        }

        9 -> {
          requireView().findViewById<ImageView>(R.id.img1).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img2).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img3).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img4).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img5).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img6).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img7).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img8).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img9).visibility = View.VISIBLE
        }

        // more than nine paper balls still shows only the nine images
        else -> {
          requireView().findViewById<ImageView>(R.id.img1).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img2).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img3).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img4).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img5).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img6).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img7).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img8).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.img9).visibility = View.VISIBLE
        }
      }
    } else {
      // Reached when the counter is 0 or negative. Here every image, the list and the clear label
      // are hidden, and the add tip is shown.
      requireView().findViewById<TextView>(R.id.tv_clear).visibility = View.GONE
      requireView().findViewById<TextView>(R.id.tv_add_tip).visibility = View.VISIBLE
      requireView().findViewById<RecyclerView>(R.id.rv_dustbin).visibility = View.GONE
      requireView().findViewById<ImageView>(R.id.img1).visibility = View.GONE
      requireView().findViewById<ImageView>(R.id.img2).visibility = View.GONE
      requireView().findViewById<ImageView>(R.id.img3).visibility = View.GONE
      requireView().findViewById<ImageView>(R.id.img4).visibility = View.GONE
      requireView().findViewById<ImageView>(R.id.img5).visibility = View.GONE
      requireView().findViewById<ImageView>(R.id.img6).visibility = View.GONE
      requireView().findViewById<ImageView>(R.id.img7).visibility = View.GONE
      requireView().findViewById<ImageView>(R.id.img8).visibility = View.GONE
      requireView().findViewById<ImageView>(R.id.img9).visibility = View.GONE
    }
  }

  private fun syncAdapterData() {
    // Replaces the adapter's list with DustbinStore's current items, which is how a clear empties
    // the list. This is a no-op while the adapter is still null.
    adapter?.setList(DustbinStore.getItems())
  }

  /**
   * Only defers to the base class. The adapter field is not reset here.
   */
  override fun onDestroyView() {
    super.onDestroyView()
  }
}
