/*
 * Hosts a three-page mortgage calculator for commercial, provident-fund and combined loans.
 * initView inflates one form per loan type, keeps the forms in tabViews and serves them to a
 * ViewPager through an adapter that reuses those same views. Three header tabs and the pager's
 * page listener keep the highlighted tab in step with the visible page. Each form's RadioGroup
 * writes its own repayment-mode field. Its calculate button validates the form's text, stops at
 * the first failure with a toast, and otherwise packs the raw strings and that mode into a
 * PayDetail for MortgageResultActivity.
 */
package com.melnedor.nouuxqef.monthpay

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.melnedor.app.base.BaseActivity
import com.jf.powersave.almighty.R
import com.common.util.LoanRequest
import com.common.util.ViewClickHelper

/**
 * Extends BaseActivity, so this is an activity: findViewById searches the activity's own layout,
 * and this@MortgageFragment is the context passed to each Toast.
 */
class MortgageFragment : BaseActivity() {
    /**
     * Assigned once in initView, after tabViews is filled; reading it before that throws because
     * it is lateinit.
     */
    private lateinit var pagerAdapter: PagerAdapter
    /**
     * Holds the forms in page order: 0 business, 1 provident fund, 2 combination. The tab handlers
     * and onPageSelected rely on these indexes. The adapter re-adds these same instances, so text
     * typed on a page is still there after switching away and back.
     */
    private val tabViews: MutableList<View> = mutableListOf()

    /**
     * One repayment mode per form, starting at the value rb_way_one sets. Only that form's
     * RadioGroup listener changes it and only that form's calculate button reads it, so the three
     * pages never share a mode.
     */
    private var businessRepaymentMode = "等额本息"
    private var providentFundRepaymentMode = "等额本息"
    private var combinationRepaymentMode = "等额本息"

    /**
     * Created on first use, which is in initView, and tied to this activity as its context.
     */
    private val inflater: LayoutInflater by lazy { LayoutInflater.from(this) }

    override fun getLayoutId(): Int = R.layout.fragment_mortgage

    override fun initView(savedInstanceState: Bundle?) {
        // 设置Tab点击事件
        findViewById<TextView>(R.id.mor_btn_business).apply {
            // Marks the business tab active at start-up without calling resetTabs or setting bold,
            // so the other two tabs keep the look the layout gives them until a tab changes.
            setBackgroundResource(R.drawable.bt_tab)
            setTextColor(resources.getColor(R.color.color_484848))
        }
        findViewById<TextView>(R.id.mor_btn_business).setOnClickListener {
            // currentItem is set first on purpose. When the page actually changes, ViewPager
            // reports it to onPageSelected, which resets and highlights without bold. This handler
            // then resets again and adds bold. A swipe runs only onPageSelected, so a swiped-to
            // tab stays non-bold.
            findViewById<ViewPager>(R.id.viewPager).currentItem = 0
            resetTabs()
            findViewById<TextView>(R.id.mor_btn_business).setBackgroundResource(R.drawable.bt_tab)
            findViewById<TextView>(R.id.mor_btn_business).setTextColor(resources.getColor(R.color.color_484848))
            findViewById<TextView>(R.id.mor_btn_business).setTypeface(null, Typeface.BOLD)
        }

        findViewById<TextView>(R.id.mor_btn_provident_fund).setOnClickListener {
            findViewById<ViewPager>(R.id.viewPager).currentItem = 1
            resetTabs()
            findViewById<TextView>(R.id.mor_btn_provident_fund).setBackgroundResource(R.drawable.bt_tab)
            findViewById<TextView>(R.id.mor_btn_provident_fund).setTextColor(resources.getColor(R.color.color_484848))
            findViewById<TextView>(R.id.mor_btn_provident_fund).setTypeface(null, Typeface.BOLD)
        }

        findViewById<TextView>(R.id.mor_btn_combination).setOnClickListener {
            findViewById<ViewPager>(R.id.viewPager).currentItem = 2
            resetTabs()
            findViewById<TextView>(R.id.mor_btn_combination).setBackgroundResource(R.drawable.bt_tab)
            findViewById<TextView>(R.id.mor_btn_combination).setTextColor(resources.getColor(R.color.color_484848))
            findViewById<TextView>(R.id.mor_btn_combination).setTypeface(null, Typeface.BOLD)
        }

        // Inflated with no parent so the adapter can attach each view later; because the views
        // exist now, the listeners below can capture them before any page is shown.
        val businessView = inflater.inflate(R.layout.layout_mortgage_business, null)
        val providentFundView = inflater.inflate(R.layout.layout_mortgage_provident_fund, null)
        val combinationView = inflater.inflate(R.layout.layout_mortgage_combination, null)

        // 设置还款方式切换监听
        businessView.findViewById<RadioGroup>(R.id.rb_way).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // All three layouts use the same ids rb_way, rb_way_one and rb_way_two, so each
                // lookup is scoped to its own form's view. Any other checked id, such as -1 when
                // the group is cleared, leaves the mode unchanged.
                R.id.rb_way_one -> businessRepaymentMode = "等额本息"
                R.id.rb_way_two -> businessRepaymentMode = "等额本金"
            }
        }

        providentFundView.findViewById<RadioGroup>(R.id.rb_way).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_way_one -> providentFundRepaymentMode = "等额本息"
                R.id.rb_way_two -> providentFundRepaymentMode = "等额本金"
            }
        }

        combinationView.findViewById<RadioGroup>(R.id.rb_way).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_way_one -> combinationRepaymentMode = "等额本息"
                R.id.rb_way_two -> combinationRepaymentMode = "等额本金"
            }
        }

        // 商业贷款计算按钮
        ViewClickHelper.bindClick(businessView.findViewById<Button>(R.id.bt_start_1), object : ViewClickHelper.ClickAction {
            override fun onClick() {
                val amountText = businessView.findViewById<EditText>(R.id.et_mor_amount)
                if (amountText.text.toString().isEmpty()) {
                    Toast.makeText(this@MortgageFragment, "请输入贷款金额！", Toast.LENGTH_SHORT).show()
                    return
                }
                val rateText = businessView.findViewById<EditText>(R.id.et_mor_rate)
                if (rateText.text.toString().isEmpty()) {
                    Toast.makeText(this@MortgageFragment, "请输入利率！", Toast.LENGTH_SHORT).show()
                    return
                }
                val yearsText = businessView.findViewById<EditText>(R.id.et_mor_time)
                val years = yearsText.text.toString()
                if (years.isEmpty() || years == "0") {
                    Toast.makeText(this@MortgageFragment, "请输入贷款年限！", Toast.LENGTH_SHORT).show()
                    return
                }

                // 验证输入
                if (!LoanRequest.isValidNumber(amountText.text.toString()) ||
                    !LoanRequest.isValidNumber(rateText.text.toString()) ||
                    !LoanRequest.isValidNumber(yearsText.text.toString()) ||
                    yearsText.text.toString().toIntOrNull() == null // whole years only
                ) {
                    Toast.makeText(this@MortgageFragment, "输入的数字不合法！", Toast.LENGTH_SHORT).show()
                    return
                }
                // Both bounds are inclusive, in the unit the toasts label w: 1 and 9999 pass, 0.5
                // fails the minimum, 10000 fails the maximum.
                if (amountText.text.toString().toDouble() > 9999) {
                    Toast.makeText(this@MortgageFragment, "贷款金额最高为9999w元！", Toast.LENGTH_SHORT).show()
                    return
                }
                if (amountText.text.toString().toDouble() < 1) {
                    Toast.makeText(this@MortgageFragment, "贷款金额最低为1w元！", Toast.LENGTH_SHORT).show()
                    return
                }
                // Years are a whole number, checked above; 30 is the inclusive maximum. The only
                // lower bound is the "0" check above.
                if (yearsText.text.toString().toInt() > 30) {
                    Toast.makeText(this@MortgageFragment, "贷款期限最高为30年！", Toast.LENGTH_SHORT).show()
                    return
                }

                // 跳转结果页
                val detail = PayDetail(
                    businessRepaymentMode,
                    businessAmount = amountText.text.toString(),
                    businessRate = rateText.text.toString(),
                    years = yearsText.text.toString()
                )
                // Passes the mode positionally and the inputs as the raw typed strings, not parsed
                // numbers; the provident-fund parameters are omitted and take PayDetail's
                // defaults.
                navigateToResult(detail)
            }
        })

        // 公积金贷款计算按钮
        ViewClickHelper.bindClick(providentFundView.findViewById<Button>(R.id.bt_start_2), object : ViewClickHelper.ClickAction {
            override fun onClick() {
                // Same sequence as the business handler, using this form's own field ids; the
                // rules differ only in the amount cap and its message.
                val amountText = providentFundView.findViewById<EditText>(R.id.et_mor_provident_fund_amount)
                if (amountText.text.toString().isEmpty()) {
                    Toast.makeText(this@MortgageFragment, "请输入贷款金额！", Toast.LENGTH_SHORT).show()
                    return
                }
                val rateText = providentFundView.findViewById<EditText>(R.id.et_mor_provident_fund_rate)
                if (rateText.text.toString().isEmpty()) {
                    Toast.makeText(this@MortgageFragment, "请输入利率！", Toast.LENGTH_SHORT).show()
                    return
                }
                val yearsText = providentFundView.findViewById<EditText>(R.id.et_mor_provident_fund_time)
                val years = yearsText.text.toString()
                if (years.isEmpty() || years == "0") {
                    Toast.makeText(this@MortgageFragment, "请输入贷款年限！", Toast.LENGTH_SHORT).show()
                    return
                }

                if (!LoanRequest.isValidNumber(amountText.text.toString()) ||
                    !LoanRequest.isValidNumber(rateText.text.toString()) ||
                    !LoanRequest.isValidNumber(yearsText.text.toString()) ||
                    yearsText.text.toString().toIntOrNull() == null // whole years only
                ) {
                    Toast.makeText(this@MortgageFragment, "输入的数字不合法！", Toast.LENGTH_SHORT).show()
                    return
                }
                // The cap here is 100 instead of 9999, so 100 passes and 100.5 fails.
                if (amountText.text.toString().toDouble() > 100) {
                    Toast.makeText(this@MortgageFragment, "公积金贷款金额最高为100w元！", Toast.LENGTH_SHORT).show()
                    return
                }
                if (amountText.text.toString().toDouble() < 1) {
                    Toast.makeText(this@MortgageFragment, "公积金贷款金额最低为1w元！", Toast.LENGTH_SHORT).show()
                    return
                }
                if (yearsText.text.toString().toInt() > 30) {
                    Toast.makeText(this@MortgageFragment, "贷款期限最高为30年！", Toast.LENGTH_SHORT).show()
                    return
                }

                val detail = PayDetail(
                    providentFundRepaymentMode,
                    fundAmount = amountText.text.toString(),
                    fundRate = rateText.text.toString(),
                    years = yearsText.text.toString()
                )
                // Only the fund fields, mode and years are set; the business parameters take
                // PayDetail's defaults.
                navigateToResult(detail)
            }
        })

        // 组合贷款计算按钮
        ViewClickHelper.bindClick(combinationView.findViewById<Button>(R.id.bt_start_3), object : ViewClickHelper.ClickAction {
            override fun onClick() {
                // All five fields are checked for emptiness in screen order before any format
                // check, so the toast names the first empty one. Each amount is then bounded on
                // its own: business by 1 to 9999, fund by 1 to 100.
                val busAmountText = combinationView.findViewById<EditText>(R.id.et_mor_bus_amount)
                if (busAmountText.text.toString().isEmpty()) {
                    Toast.makeText(this@MortgageFragment, "请输入商业贷款金额！", Toast.LENGTH_SHORT).show()
                    return
                }
                val busRateText = combinationView.findViewById<EditText>(R.id.et_mor_bus_rate)
                if (busRateText.text.toString().isEmpty()) {
                    Toast.makeText(this@MortgageFragment, "请输入商业贷款利率！", Toast.LENGTH_SHORT).show()
                    return
                }
                val fundAmountText = combinationView.findViewById<EditText>(R.id.et_mor_fund_amount)
                if (fundAmountText.text.toString().isEmpty()) {
                    Toast.makeText(this@MortgageFragment, "请输入公积金贷款金额！", Toast.LENGTH_SHORT).show()
                    return
                }
                val fundRateText = combinationView.findViewById<EditText>(R.id.et_mor_fund_rate)
                if (fundRateText.text.toString().isEmpty()) {
                    Toast.makeText(this@MortgageFragment, "请输入公积金贷款利率！", Toast.LENGTH_SHORT).show()
                    return
                }
                val comTimeText = combinationView.findViewById<EditText>(R.id.et_mor_com_time)
                val years = comTimeText.text.toString()
                if (years.isEmpty() || years == "0") {
                    Toast.makeText(this@MortgageFragment, "请输入贷款年限！", Toast.LENGTH_SHORT).show()
                    return
                }

                if (!LoanRequest.isValidNumber(busAmountText.text.toString()) ||
                    !LoanRequest.isValidNumber(busRateText.text.toString()) ||
                    !LoanRequest.isValidNumber(fundAmountText.text.toString()) ||
                    !LoanRequest.isValidNumber(fundRateText.text.toString()) ||
                    !LoanRequest.isValidNumber(comTimeText.text.toString()) ||
                    comTimeText.text.toString().toIntOrNull() == null // whole years only
                ) {
                    Toast.makeText(this@MortgageFragment, "输入的数字不合法！", Toast.LENGTH_SHORT).show()
                    return
                }
                if (busAmountText.text.toString().toDouble() > 9999) {
                    Toast.makeText(this@MortgageFragment, "商业贷款金额最高为9999w元！", Toast.LENGTH_SHORT).show()
                    return
                }
                if (busAmountText.text.toString().toDouble() < 1) {
                    Toast.makeText(this@MortgageFragment, "商业贷款金额最低为1w元！", Toast.LENGTH_SHORT).show()
                    return
                }
                if (fundAmountText.text.toString().toDouble() > 100) {
                    Toast.makeText(this@MortgageFragment, "公积金贷款金额最高为100w元！", Toast.LENGTH_SHORT).show()
                    return
                }
                if (fundAmountText.text.toString().toDouble() < 1) {
                    Toast.makeText(this@MortgageFragment, "公积金贷款金额最低为1w元！", Toast.LENGTH_SHORT).show()
                    return
                }
                if (comTimeText.text.toString().toInt() > 30) {
                    Toast.makeText(this@MortgageFragment, "贷款期限最多30年！", Toast.LENGTH_SHORT).show()
                    return
                }

                // Every argument is positional here, so the order must match PayDetail's
                // parameters: mode, business amount, business rate, fund amount, fund rate, years.
                // Swapping two of these strings would still compile but would change what the
                // result screen receives.
                val detail = PayDetail(
                    combinationRepaymentMode,
                    busAmountText.text.toString(),
                    busRateText.text.toString(),
                    fundAmountText.text.toString(),
                    fundRateText.text.toString(),
                    comTimeText.text.toString()
                )
                navigateToResult(detail)
            }
        })

        // The add order fixes each form's page index; reordering these lines would send tab clicks
        // and tab highlighting to the wrong form.
        tabViews.add(businessView)
        tabViews.add(providentFundView)
        tabViews.add(combinationView)

        pagerAdapter = object : PagerAdapter() {
            // Only detaches the view; tabViews keeps it, so instantiateItem can re-add the same
            // instance. That instance must have no parent when it is re-added, or addView throws.
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(tabViews[position])
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = tabViews[position]
                container.addView(view)
                return view
            }
            // Always 3, since tabViews is filled once above and never changed.
            override fun getCount() = tabViews.size
            // Identity works as the match because instantiateItem returns the view itself as the
            // page key.
            override fun isViewFromObject(view: View, obj: Any) = view == obj
        }

        // Attached only after tabViews holds all three views, because getCount reads the list
        // size.
        findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
        findViewById<ViewPager>(R.id.viewPager).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Runs for swipes and for programmatic currentItem changes alike. It highlights the
            // tab for the pager's current item without bold; any index outside 0 to 2 would leave
            // every tab in the reset look.
            override fun onPageSelected(position: Int) {
                findViewById<ViewPager>(R.id.viewPager).let { vp ->
                    val currentItem = vp.currentItem
                    resetTabs()
                    when (currentItem) {
                        0 -> {
                            findViewById<TextView>(R.id.mor_btn_business).setBackgroundResource(R.drawable.bt_tab)
                            findViewById<TextView>(R.id.mor_btn_business).setTextColor(resources.getColor(R.color.color_484848))
                        }
                        1 -> {
                            findViewById<TextView>(R.id.mor_btn_provident_fund).setBackgroundResource(R.drawable.bt_tab)
                            findViewById<TextView>(R.id.mor_btn_provident_fund).setTextColor(resources.getColor(R.color.color_484848))
                        }
                        2 -> {
                            findViewById<TextView>(R.id.mor_btn_combination).setBackgroundResource(R.drawable.bt_tab)
                            findViewById<TextView>(R.id.mor_btn_combination).setTextColor(resources.getColor(R.color.color_484848))
                        }
                    }
                }
            }
            // Scroll progress and scroll state are not used; only page selection matters for the
            // tabs.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    private fun navigateToResult(detail: PayDetail) {
        // Hands the PayDetail over unchanged; no repayment is computed anywhere in this class.
        MortgageResultActivity.start(this, detail)
    }

    override fun selectFirstTab() {
        // If the pager is on another page, this triggers onPageSelected, which highlights the
        // business tab without bold. If it is already on page 0, ViewPager reports no change and
        // nothing is restyled.
        findViewById<ViewPager>(R.id.viewPager).currentItem = 0
    }

    private fun resetTabs() {
        // Puts all three tabs in the inactive look: not selected, grey text, normal weight, and no
        // background (resource 0). Every caller then applies the active style to exactly one tab.
        listOf(
            findViewById<TextView>(R.id.mor_btn_business),
            findViewById<TextView>(R.id.mor_btn_provident_fund),
            findViewById<TextView>(R.id.mor_btn_combination)
        ).forEach {
            it.isSelected = false
            it.setTextColor(resources.getColor(R.color.color_959595))
            it.setTypeface(null, Typeface.NORMAL)
            it.setBackgroundResource(0)
        }
    }
}
