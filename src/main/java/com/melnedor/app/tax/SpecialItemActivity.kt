/*
 * Shows a non-scrolling list of deduction items that the user toggles by tapping, then returns the
 * selection to the caller. initView sets up the back icon, the explanation link and the
 * RecyclerView with a DeductionAdapter. initData relies on that adapter already existing; it swaps
 * in any non-empty "itemList" extra, binds it and installs the toggle listener. The click handler
 * changes the items list in place, and returnResult reads that same list to build the result.
 */
package com.melnedor.app.tax

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnedor.app.base.BaseActivity
import com.jf.powersave.almighty.R
import com.common.util.StatusBarHelper
import com.common.util.ViewClickHelper

class SpecialItemActivity : BaseActivity() {

    /**
     * Default list, used when the caller passes none; every entry starts unchecked, and only
     * checked entries add their amount to the result.
     */
    private var items = arrayListOf(
        DeductionItem("子女教育", 1000, false),
        DeductionItem("继续教育", 400, false),
        DeductionItem("大病医疗", 0, false),
        DeductionItem("住房贷款利息", 1000, false),
        DeductionItem("住房租金", 1500, false),
        DeductionItem("赡养老人", 2000, false)
    )

    private var adapter: DeductionAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_select_item
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.fitTitleBar(this, findViewById(R.id.rl_tax_top))
        StatusBarHelper.setLightMode(this, true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { returnResult() }
        ViewClickHelper.bindClick(findViewById<TextView>(R.id.tv_item_explain),
            object : ViewClickHelper.ClickAction {
                override fun onClick() {
                    startActivity(Intent(this@SpecialItemActivity, ExplainActivity::class.java))
                }
            })

        // Vertical scrolling is turned off, so the RecyclerView itself never scrolls its rows.
        val linearLayoutManager: LinearLayoutManager =
            object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        findViewById<RecyclerView>(R.id.rcv_special_item).layoutManager =
            linearLayoutManager
        adapter = DeductionAdapter()
        findViewById<RecyclerView>(R.id.rcv_special_item).adapter = adapter
    }

    /**
     * Counts the checked items and adds their amounts, e.g. checking the 1000 and 2000 entries
     * gives count 2 and sum 3000. The whole list, unchecked entries included, goes back as
     * "itemList", the same extra initData reads, so passing it back in restores the same checks.
     */
    private fun returnResult() {
        //传递专项附加扣除个数和扣除总值
        var count = 0
        var sum = 0
        for (item in items) {
            if (item.isChecked) {
                count++
                sum += item.amount

            }
        }

        val intent = Intent()
        intent.putExtra("count", count)
        intent.putExtra("sum", sum)
        intent.putParcelableArrayListExtra("itemList", items)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun initData() {
        if (intent != null) {
            val itemList = intent.getParcelableArrayListExtra<DeductionItem>("itemList")
            // A missing or empty list keeps the defaults.
            if (itemList != null && itemList.size > 0) {
                items = itemList
            }
        }
        adapter?.setNewData(items)
        adapter?.setOnItemClickListener { adapter, _, position ->
            items[position].isChecked = !items[position].isChecked
            this@SpecialItemActivity.adapter?.notifyDataSetChanged()
        }
    }

    override fun onBackPressed() {
        // The system back key returns the current selection just as the back icon does.
        returnResult()
        super.onBackPressed()
    }
}
