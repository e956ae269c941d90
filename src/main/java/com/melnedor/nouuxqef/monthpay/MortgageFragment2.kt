/*
 * Builds a three-page mortgage calculator: a ViewPager holds a business-loan page, a
 * provident-fund page and a combined page, each inflated once in setupTabs and kept in pageViews.
 * Both the three header buttons and the pager's page-change listener drive the header styling, and
 * resetTabStyles clears all three buttons before one is highlighted. Each page's radio group
 * writes its repayment mode into its own field, and that page's start button validates the page's
 * inputs before packing them into a PayDetail. showResult then hands the PayDetail to
 * MortgageResultActivity. The start buttons read the mode fields only at click time, so the latest
 * radio choice is what gets sent.
 */
package com.melnedor.nouuxqef.monthpay

import android.graphics.Color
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
import com.melnedor.app.base.BaseFragment
import com.jf.powersave.almighty.R
import com.common.util.LoanRequest
import com.common.util.ViewClickHelper
import kotlinx.android.synthetic.main.fragment_mortgage.*

class MortgageFragment2 : BaseFragment() {
    // Assigned once in setupTabs and immediately set on viewPager; this field only keeps a
    // reference to that adapter.
    private var pagerAdapter: PagerAdapter? = null

    // 每个标签页当前选中的还款方式
    private var businessRepayMode = "等额本息"
    // Changed only by tab02's radio group; it keeps this default until the user checks another
    // option there.
    private var providentRepayMode = "等额本息"
    // Changed only by tab03's radio group and read when the combination start button is clicked.
    private var combinationRepayMode = "等额本息"

    // The layout must contain viewPager and the three mor_btn_* buttons, because the synthetic
    // imports resolve those names against it.
    override fun getLayoutId(): Int {

        return R.layout.fragment_mortgage
    }

    override fun setupTabs() {
        // Business is page 0, the pager's first page, so its button is highlighted before any
        // click or page event has happened.
        mor_btn_business.setBackgroundResource(R.drawable.shape_ffffff_20)
        mor_btn_business.setTextColor(resources.getColor(R.color.colorAccent))

        // Each header click moves the pager and then restyles. The reset must come before the
        // highlight, or resetTabStyles would wipe the highlight just applied.
        mor_btn_business.setOnClickListener {
            viewPager.currentItem = 0
            resetTabStyles()
            mor_btn_business.setBackgroundResource(R.drawable.shape_ffffff_20)
            mor_btn_business.setTextColor(resources.getColor(R.color.colorAccent))
        }

        mor_btn_provident_fund.setOnClickListener {
            viewPager.currentItem = 1
            resetTabStyles()
            mor_btn_provident_fund.setBackgroundResource(R.drawable.shape_ffffff_20)
            mor_btn_provident_fund.setTextColor(resources.getColor(R.color.colorAccent))
        }

        mor_btn_combination.setOnClickListener {
            viewPager.currentItem = 2
            resetTabStyles()
            mor_btn_combination.setBackgroundResource(R.drawable.shape_ffffff_20)
            mor_btn_combination.setTextColor(resources.getColor(R.color.colorAccent))
        }

        // The pages are inflated without a parent, so nothing attaches them here; the adapter
        // below adds each one to the pager's container when it is shown.
        val inflater = LayoutInflater.from(requireActivity())
        val tab01 =
            inflater.inflate(R.layout.layout_mortgage_business, null)
        val tab02 =
            inflater.inflate(R.layout.layout_mortgage_provident_fund, null)
        val tab03 =
            inflater.inflate(R.layout.layout_mortgage_combination, null)


        // All three layouts reuse the ids rb_way, rb_way_one and rb_way_two, so each lookup goes
        // through its own tab root to keep the three groups apart.
        val wayGroup1: RadioGroup = tab01.findViewById<RadioGroup>(R.id.rb_way)
        wayGroup1.setOnCheckedChangeListener { _, checkedId ->//选择还款方式
            when (checkedId) {
                // A checked id other than these two, such as -1 when the check is cleared, leaves
                // the mode unchanged.
                R.id.rb_way_one -> businessRepayMode = "等额本息"
                R.id.rb_way_two -> businessRepayMode = "等额本金"
            }
        }

        // Same ids as tab01, but this group writes only providentRepayMode.
        val wayGroup2: RadioGroup = tab02.findViewById<RadioGroup>(R.id.rb_way)
        wayGroup2.setOnCheckedChangeListener { _, checkedId ->//选择还款方式
            when (checkedId) {
                R.id.rb_way_one -> providentRepayMode = "等额本息"
                R.id.rb_way_two -> providentRepayMode = "等额本金"
            }
        }


        // Same ids again; this group writes only combinationRepayMode.
        val wayGroup3: RadioGroup = tab03.findViewById<RadioGroup>(R.id.rb_way)
        wayGroup3.setOnCheckedChangeListener { _, checkedId ->//选择还款方式
            when (checkedId) {
                R.id.rb_way_one -> combinationRepayMode = "等额本息"
                R.id.rb_way_two -> combinationRepayMode = "等额本金"
            }
        }

        // The business start button reads only tab01's fields, so a value entered on another page
        // never reaches this check.
        ViewClickHelper.bindClick(tab01.findViewById<Button>(R.id.bt_start_1), object :
            ViewClickHelper.ClickAction {
            override fun onClick() {
                // Checks run in a fixed order: empty fields first, then LoanRequest.isValidNumber, then
                // numeric ranges. The first failure shows one toast and stops.
                if (tab01.findViewById<EditText>(R.id.et_mor_amount).text
                        .toString().isEmpty()
                ) {
                    Toast.makeText(requireActivity(), "请输入贷款金额！", Toast.LENGTH_SHORT).show()
                    return
                }

                if (tab01.findViewById<EditText>(R.id.et_mor_rate).text.toString().isEmpty()) {
                    Toast.makeText(requireActivity(), "请输入利率！", Toast.LENGTH_SHORT).show()
                    return
                }

                // time is read once and reused for the later checks and for years. "0" counts as
                // missing, so entering 0 shows the years prompt rather than the invalid-number
                // toast.
                val time = tab01.findViewById<EditText>(R.id.et_mor_time).text.toString()
                if (time.isEmpty() || time == "0") {
                    Toast.makeText(requireActivity(), "请输入贷款年限！", Toast.LENGTH_SHORT).show()
                    return
                }

                // The toIntOrNull test rejects fractional years. For example, "10.5" gives null
                // and shows the invalid-number toast.
                if (!LoanRequest.isValidNumber(
                        tab01.findViewById<EditText>(R.id.et_mor_amount).text
                            .toString()
                    )
                    || !LoanRequest.isValidNumber(tab01.findViewById<EditText>(R.id.et_mor_rate).text.toString())
                    || !LoanRequest.isValidNumber(tab01.findViewById<EditText>(R.id.et_mor_time).text.toString())
                    || time.toIntOrNull() == null // whole years only
                ) {
                    Toast.makeText(requireActivity(), "输入的数字不合法！", Toast.LENGTH_SHORT).show()
                    return
                }

                // The amount text is parsed again for each range check. The allowed range is 1 to
                // 9999 inclusive: 9999 and 1 pass, 10000 fails here, and 0.5 fails at the next
                // check.
                if (tab01.findViewById<EditText>(R.id.et_mor_amount).text.toString().toDouble() > 9999) {
                    Toast.makeText(requireActivity(), "贷款金额最高为9999w元！", Toast.LENGTH_SHORT).show()
                    return
                }

                if (tab01.findViewById<EditText>(R.id.et_mor_amount).text.toString().toDouble() < 1) {
                    Toast.makeText(requireActivity(), "贷款金额最低为1w元！", Toast.LENGTH_SHORT).show()
                    return
                }

                // toInt cannot throw here, because toIntOrNull already returned a non-null value.
                // 30 passes and 31 is rejected.
                if (time.toInt() > 30) {
                    Toast.makeText(requireActivity(), "贷款期限最高为30年！", Toast.LENGTH_SHORT).show()
                    return
                }
                // mode, amount and rate go in by position into the business slots, and years is
                // named. Any other PayDetail fields keep their defaults.
                var detail = PayDetail(
                    businessRepayMode,
                    tab01.findViewById<EditText>(R.id.et_mor_amount).text.toString(),
                    tab01.findViewById<EditText>(R.id.et_mor_rate).text.toString(),
                    years = time
                )
                // The mode is read from businessRepayMode at this moment, so it reflects the radio
                // choice made last on tab01.
                showResult(detail)

            }
        })

        // The provident page checks in the same order as tab01, but its amount ceiling is 100
        // instead of 9999.
        ViewClickHelper.bindClick(tab02.findViewById<Button>(R.id.bt_start_2), object :
            ViewClickHelper.ClickAction {
            override fun onClick() {
                if (tab02.findViewById<EditText>(R.id.et_mor_provident_fund_amount).text
                        .toString().isEmpty()
                ) {
                    Toast.makeText(requireActivity(), "请输入贷款金额！", Toast.LENGTH_SHORT).show()
                    return
                }

                if (tab02.findViewById<EditText>(R.id.et_mor_provident_fund_rate).text.toString()
                        .isEmpty()
                ) {
                    Toast.makeText(requireActivity(), "请输入利率！", Toast.LENGTH_SHORT).show()
                    return
                }

                // Unlike tab01, only the empty and "0" checks use time; the later steps read the
                // years field again from the EditText.
                val time =
                    tab02.findViewById<EditText>(R.id.et_mor_provident_fund_time).text.toString()
                if (time.isEmpty() || time == "0") {
                    Toast.makeText(requireActivity(), "请输入贷款年限！", Toast.LENGTH_SHORT).show()
                    return
                }

                if (!LoanRequest.isValidNumber(
                        tab02.findViewById<EditText>(R.id.et_mor_provident_fund_amount).text
                            .toString()
                    )
                    || !LoanRequest.isValidNumber(
                        tab02.findViewById<EditText>(
                            R.id.et_mor_provident_fund_rate
                        ).text.toString()
                    )
                    || !LoanRequest.isValidNumber(
                        tab02.findViewById<EditText>(
                            R.id.et_mor_provident_fund_time
                        ).text.toString()
                    )
                    || tab02.findViewById<EditText>(R.id.et_mor_provident_fund_time).text.toString().toIntOrNull() == null // whole years only
                ) {
                    Toast.makeText(requireActivity(), "输入的数字不合法！", Toast.LENGTH_SHORT).show()
                    return
                }

                // Example: 150 is rejected here, while the same 150 would pass on the business
                // page.
                if (tab02.findViewById<EditText>(R.id.et_mor_provident_fund_amount).text.toString()
                        .toDouble() > 100
                ) {
                    Toast.makeText(requireActivity(), "公积金贷款金额最高为100w元！", Toast.LENGTH_SHORT).show()
                    return
                }

                if (tab02.findViewById<EditText>(R.id.et_mor_provident_fund_amount).text.toString()
                        .toDouble() < 1
                ) {
                    Toast.makeText(requireActivity(), "公积金贷款金额最低为1w元！", Toast.LENGTH_SHORT).show()
                    return
                }

                if (tab02.findViewById<EditText>(R.id.et_mor_provident_fund_time).text.toString()
                        .toInt() > 30
                ) {
                    Toast.makeText(requireActivity(), "贷款期限最高为30年！", Toast.LENGTH_SHORT).show()
                    return
                }
                // The mode is the only positional argument. Amount and rate are named into the
                // fund slots, so the business slots keep their defaults.
                var detail = PayDetail(
                    providentRepayMode,
                    fundAmount = tab02.findViewById<EditText>(R.id.et_mor_provident_fund_amount).text.toString(),
                    fundRate = tab02.findViewById<EditText>(R.id.et_mor_provident_fund_rate).text.toString(),
                    years = tab02.findViewById<EditText>(R.id.et_mor_provident_fund_time).text.toString()
                )
                showResult(detail)
            }
        })

        // The combination page checks five fields for emptiness in a fixed order: business amount,
        // business rate, fund amount, fund rate, then years. Only the first empty one is reported.
        ViewClickHelper.bindClick(tab03.findViewById<Button>(R.id.bt_start_3), object :
            ViewClickHelper.ClickAction {
            override fun onClick() {
                if (tab03.findViewById<EditText>(R.id.et_mor_bus_amount).text.toString().isEmpty()
                ) {
                    Toast.makeText(requireActivity(), "请输入商业贷款金额！", Toast.LENGTH_SHORT).show()
                    return
                }

                if (tab03.findViewById<EditText>(R.id.et_mor_bus_rate).text.toString()
                        .isEmpty()
                ) {
                    Toast.makeText(requireActivity(), "请输入商业贷款利率！", Toast.LENGTH_SHORT).show()
                    return
                }

                if (tab03.findViewById<EditText>(R.id.et_mor_fund_amount).text.toString()
                        .isEmpty()
                ) {
                    Toast.makeText(requireActivity(), "请输入公积金贷款金额！", Toast.LENGTH_SHORT).show()
                    return
                }

                if (tab03.findViewById<EditText>(R.id.et_mor_fund_rate).text.toString()
                        .isEmpty()
                ) {
                    Toast.makeText(requireActivity(), "请输入公积金贷款利率！", Toast.LENGTH_SHORT).show()
                    return
                }

                val time = tab03.findViewById<EditText>(R.id.et_mor_com_time).text.toString()
                if (time.isEmpty() || time == "0") {
                    Toast.makeText(requireActivity(), "请输入贷款年限！", Toast.LENGTH_SHORT).show()
                    return
                }

                if (!LoanRequest.isValidNumber(
                        tab03.findViewById<EditText>(R.id.et_mor_bus_amount).text
                            .toString()
                    )
                    || !LoanRequest.isValidNumber(tab03.findViewById<EditText>(R.id.et_mor_bus_rate).text.toString())
                    || !LoanRequest.isValidNumber(tab03.findViewById<EditText>(R.id.et_mor_fund_amount).text.toString())
                    || !LoanRequest.isValidNumber(tab03.findViewById<EditText>(R.id.et_mor_fund_rate).text.toString())
                    || !LoanRequest.isValidNumber(tab03.findViewById<EditText>(R.id.et_mor_com_time).text.toString())
                    || tab03.findViewById<EditText>(R.id.et_mor_com_time).text.toString().toIntOrNull() == null // whole years only
                ) {
                    Toast.makeText(requireActivity(), "输入的数字不合法！", Toast.LENGTH_SHORT).show()
                    return
                }

                // Each part is bounded on its own: business 1 to 9999, fund 1 to 100, with no
                // limit on their sum. For example, business 500 with fund 80 passes, while fund
                // 120 stops at the fund ceiling.
                if (tab03.findViewById<EditText>(R.id.et_mor_bus_amount).text.toString()
                        .toDouble() > 9999
                ) {
                    Toast.makeText(requireActivity(), "商业贷款金额最高为9999w元！", Toast.LENGTH_SHORT).show()
                    return
                }

                if (tab03.findViewById<EditText>(R.id.et_mor_bus_amount).text.toString()
                        .toDouble() < 1
                ) {
                    Toast.makeText(requireActivity(), "商业贷款金额最低为1w元！", Toast.LENGTH_SHORT).show()
                    return
                }

                if (tab03.findViewById<EditText>(R.id.et_mor_fund_amount).text.toString()
                        .toDouble() > 100
                ) {
                    Toast.makeText(requireActivity(), "公积金贷款金额最高为100w元！", Toast.LENGTH_SHORT).show()
                    return
                }

                if (tab03.findViewById<EditText>(R.id.et_mor_fund_amount).text.toString()
                        .toDouble() < 1
                ) {
                    Toast.makeText(requireActivity(), "公积金贷款金额最低为1w元！", Toast.LENGTH_SHORT).show()
                    return
                }

                if (tab03.findViewById<EditText>(R.id.et_mor_com_time).text.toString()
                        .toInt() > 30
                ) {
                    // The wording differs from the other pages' years toast, but the limit is the
                    // same 30.
                    Toast.makeText(requireActivity(), "贷款期限最多30年！", Toast.LENGTH_SHORT).show()
                    return
                }
                // Every argument here is positional, so this order must match PayDetail's
                // parameter order: mode, business amount, business rate, fund amount, fund rate,
                // then years in the sixth slot.
                var detail = PayDetail(
                    combinationRepayMode,
                    tab03.findViewById<EditText>(R.id.et_mor_bus_amount).text.toString(),
                    tab03.findViewById<EditText>(R.id.et_mor_bus_rate).text.toString(),
                    tab03.findViewById<EditText>(R.id.et_mor_fund_amount).text.toString(),
                    tab03.findViewById<EditText>(R.id.et_mor_fund_rate).text.toString(),
                    tab03.findViewById<EditText>(R.id.et_mor_com_time).text.toString()
                )
                showResult(detail)

            }
        })


        // The order of these adds fixes pages 0, 1 and 2, which the header clicks, onPageSelected
        // and showBusinessTab all depend on.
        pageViews.add(tab01)
        pageViews.add(tab02)
        pageViews.add(tab03)
        // The adapter serves the cached views instead of creating new ones, so text typed and
        // radio choices made on a page survive when the page is scrolled away and back.
        pagerAdapter = object : PagerAdapter() {
            override fun destroyItem(
                container: ViewGroup,
                position: Int,
                `object`: Any
            ) {
                // The view leaves the container but stays in pageViews, so instantiateItem can
                // re-add the same instance later.
                container.removeView(pageViews[position])
            }

            override fun instantiateItem(
                container: ViewGroup,
                position: Int
            ): Any {
                // The page view is also the key object returned to the pager, which is why
                // isViewFromObject simply compares the two.
                val v = pageViews[position]
                container.addView(v)
                return v
            }

            override fun getCount(): Int {
                // Follows pageViews, which holds three views after setupTabs.
                return pageViews.size
            }

            override fun isViewFromObject(
                view: View,
                `object`: Any
            ): Boolean {
                return view == `object`
            }
        }

        // The adapter is set only after pageViews is filled, so the pager's first count is three.
        viewPager.adapter = pagerAdapter

        // Swiping reaches this listener too, which keeps the header in step with swipes and not
        // only with button clicks.
        viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // The page to highlight is taken from viewPager.currentItem rather than from the
                // position argument.
                val currentItem = viewPager.currentItem
                resetTabStyles()
                // A position outside 0 to 2 would leave all three buttons in the reset style.
                when (currentItem) {
                    0 -> {
                        mor_btn_business.setBackgroundResource(R.drawable.shape_ffffff_20)
                        mor_btn_business.setTextColor(resources.getColor(R.color.colorAccent))
                    }
                    1 -> {
                        mor_btn_provident_fund.setBackgroundResource(R.drawable.shape_ffffff_20)
                        mor_btn_provident_fund.setTextColor(resources.getColor(R.color.colorAccent))
                    }
                    2 -> {
                        mor_btn_combination.setBackgroundResource(R.drawable.shape_ffffff_20)
                        mor_btn_combination.setTextColor(resources.getColor(R.color.colorAccent))
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    // Every start button ends here, so all three pages hand their PayDetail to the result screen
    // the same way.
    private fun showResult(detail: PayDetail) {
        MortgageResultActivity.start(requireActivity(), detail)
    }

    override fun showBusinessTab() {
        // Selects page 0. The header is restyled through onPageSelected when the pager reports the
        // page change.
        viewPager.currentItem = 0
    }


    // Clears the selection flag, text color and background of all three buttons. Every caller
    // applies the highlight afterwards, so the order of the two steps matters.
    private fun resetTabStyles() {

        mor_btn_business.isSelected = false
        mor_btn_provident_fund.isSelected = false
        mor_btn_combination.isSelected = false

        // Every unselected button gets this same text color, and the highlighted button overrides
        // it with colorAccent.
        mor_btn_business
            .setTextColor(Color.parseColor("#C5E3DC"))
        mor_btn_provident_fund
            .setTextColor(Color.parseColor("#C5E3DC"))
        mor_btn_combination
            .setTextColor(Color.parseColor("#C5E3DC"))

        // Resource id 0 removes the background instead of setting a drawable.
        mor_btn_business.setBackgroundResource(0)
        mor_btn_provident_fund
            .setBackgroundResource(0)
        mor_btn_combination
            .setBackgroundResource(0)

    }

    // Although declared at the end, this list is initialized together with the other properties
    // when the fragment is constructed. It is only filled in setupTabs.
    private val pageViews: MutableList<View> = ArrayList()
    // Only delegates to super. The cached page views in pageViews are left in place here.
    override fun onDestroyView() {
        super.onDestroyView()
    }


}
