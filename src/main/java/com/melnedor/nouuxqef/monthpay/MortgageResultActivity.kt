/*
 * Shows a mortgage repayment result screen. A caller passes a PayDetail to start, which stores it
 * in a companion field and launches the activity. initView sets up the title bar and a vertical
 * list backed by MonthPayAdapter. loadResult reads the stored detail and picks one of four
 * calculators by mode and by which amounts are present. Each calculator fills either the
 * single-loan or the combined header layout and gives the adapter one MonthPayItem per month.
 * Amounts stay in units of 10,000 yuan and are scaled only when formatted.
 */
package com.melnedor.nouuxqef.monthpay

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnedor.app.base.BaseActivity
import com.common.util.StatusBarHelper
import com.jf.powersave.almighty.R
import kotlin.math.pow

/**
 * All views are looked up through findView, so the casts below throw if a layout lacks the
 * expected id.
 */
class MortgageResultActivity : BaseActivity() {

    companion object {
        /**
         * Shared by every instance of this activity: start writes it and loadResult reads it.
         * Nothing here clears it, so an instance opened without start sees the last detail passed
         * in, or shows nothing if start was never called.
         */
        private var mortgage: PayDetail? = null

        /**
         * Stores the detail before launching, so it is in place before the new activity can read
         * it.
         */
        fun start(activity: Activity, mortgage: PayDetail) {
            this.mortgage = mortgage
            activity.startActivity(Intent(activity, MortgageResultActivity::class.java))
        }
    }

    /**
     * Created in initView; the calculators call setList through ?., so rows are dropped if they
     * run before initView.
     */
    private var adapter: MonthPayAdapter? = null

    override fun getLayoutId() = R.layout.activity_mortgage_result

    override fun initView(savedInstanceState: Bundle?) {

        val topBar = findView(R.id.rl_top) as RelativeLayout
        StatusBarHelper.fitTitleBar(this, topBar)
        StatusBarHelper.setLightMode(this, true)

        val tvTitle = findView(R.id.tv_title) as TextView
        // The title is fixed and does not depend on the mode.
        tvTitle.text = "计算结果"

        val ivBack = findView(R.id.iv_back) as ImageView
        ivBack.setOnClickListener { finish() }

        // Vertical scrolling of the list itself is switched off.
        val layoutManager = object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        val rcv = findView(R.id.rcv_month) as RecyclerView
        rcv.layoutManager = layoutManager
        // A new adapter is made on each initView call and replaces any earlier one on the
        // RecyclerView.
        adapter = MonthPayAdapter()
        rcv.adapter = adapter
    }

    /**
     * mode picks the repayment method. businessAmount/businessRate and fundAmount/fundRate each hold
     * an amount and a percent rate. If only businessAmount is set, the first pair is used alone; if
     * only fundAmount is set, the second pair is used alone. Anything else is read as a combined
     * loan and needs all four non-null, or !! throws. A mode matching neither case leaves the
     * screen unfilled.
     */
    override fun loadResult() {
        // A null detail leaves both result layouts as the XML declares them and the list empty.
        mortgage?.also {
            when (it.mode) {
                "等额本金" -> {
                    // The two amount checks decide single versus combined. The rates are not
                    // checked, so a set amount with a null rate throws at !!.
                    if (it.businessAmount != null && it.fundAmount == null) {
                        showEqualPrincipal(it.businessAmount!!, it.businessRate!!)
                    } else if (it.businessAmount == null && it.fundAmount != null) {
                        showEqualPrincipal(it.fundAmount!!, it.fundRate!!)
                    } else {
                        showCombinedEqualPrincipal(
                            it.businessAmount!!,
                            it.businessRate!!,
                            it.fundAmount!!,
                            it.fundRate!!
                        )
                    }
                }
                "等额本息" -> {
                    if (it.businessAmount != null && it.fundAmount == null) {
                        showEqualInstallment(it.businessAmount!!, it.businessRate!!)
                    } else if (it.businessAmount == null && it.fundAmount != null) {
                        showEqualInstallment(it.fundAmount!!, it.fundRate!!)
                    } else {
                        showCombinedInstallment(
                            it.businessAmount!!,
                            it.businessRate!!,
                            it.fundAmount!!,
                            it.fundRate!!
                        )
                    }
                }
            }
        }
    }

    /**
     * Equal-installment schedule. Amounts are in units of 10,000 yuan and are multiplied by 10,000
     * only for display. rate is an annual percent and years is whole years. Example: amount 100,
     * rate 4.9 and 30 years give r ≈ 0.0040833, n = 360 and a payment of ≈ 0.530727, shown as
     * 5307.27. A zero rate or zero years makes the payment formula divide by zero.
     */
    private fun showEqualInstallment(amount: String, rate: String) {
        (findView(R.id.rl_mortgage_result) as RelativeLayout).visibility = View.VISIBLE
        (findView(R.id.rl_mortgage_result_com) as RelativeLayout).visibility = View.GONE

        // Lengths match monthCount, one item per month in order from the first month.
        val monthPayList = arrayListOf<MonthPayItem>()
        var monthLeftPay = amount.toDouble()
        // Turns an annual percent into a monthly fraction, for example 4.9 gives 0.049 / 12 ≈
        // 0.0040833.
        val monthRate = 0.01 * rate.toDouble() / 12
        // years must be non-null or !! throws. The term is whole years times 12, so 30 gives 360
        // months.
        val monthCount = (mortgage?.years!!.toInt()) * 12

        // Interest of the first month on the whole loan
        val firstMonthFee = monthLeftPay * monthRate

        // Fixed monthly payment: P * r * (1 + r)^n / ((1 + r)^n - 1)
        val monthPay = monthLeftPay * monthRate *
                (1 + monthRate).pow(monthCount) /
                ((1 + monthRate).pow(monthCount) -1)

        // Everything paid over the term minus the principal. With the example above: 360 ×
        // 0.530727 − 100 ≈ 91.0617, shown as ≈ 910617 yuan.
        val totalInterest = monthCount * monthPay - monthLeftPay

        // it runs from 0 to monthCount − 1, so the first row uses (1 + r)^0 = 1 and its principal
        // part is P·r / ((1 + r)^n − 1).
        repeat(monthCount) {
            // Principal and interest parts of the payment in month `it`
            val monthRepayPrincipal = (1 + monthRate).pow(it) * firstMonthFee /
                    ((1 + monthRate).pow(monthCount) - 1)
            // The two parts add up to monthPay each month, because their numerators sum to (1 +
            // r)^n times P·r.
            val monthRepayFee = ((1 + monthRate).pow(monthCount) - (1 + monthRate).pow(it)) * firstMonthFee /
                    ((1 + monthRate).pow(monthCount) - 1)

            // Subtracts only the principal part, so after the last month the balance is zero up to
            // floating-point rounding.
            monthLeftPay -= (monthRepayPrincipal)
            val monthPayItem = MonthPayItem(
                monthPay,
                monthRepayPrincipal,
                monthRepayFee,
                monthLeftPay
            )
            monthPayList.add(monthPayItem)
        }

        (findView(R.id.tv_type) as TextView).text = "每月月供"
        (findView(R.id.tv_first_pay) as TextView).text = String.format("%.2f", monthPay * 10000)
        (findView(R.id.tv_amount) as TextView).text = "$amount" + "万元"
        (findView(R.id.tv_rate) as TextView).text = rate + "%"
        (findView(R.id.tv_time) as TextView).text = "${mortgage?.years}年"
        (findView(R.id.tv_extra) as TextView).text = "累计利息(元)：" + String.format("%.2f", totalInterest * 10000)
        (findView(R.id.tv_backtotal) as TextView).text = "累计还款金额(元)：" + String.format("%.2f", monthCount * monthPay * 10000)
        
        // Header texts are set even when adapter is null; only the per-month table depends on it.
        adapter?.setList(monthPayList)
        
    }

    /**
     * Both loans share the term from years. Each is amortized at its own rate and the two payments
     * are added, so every row holds the combined payment, principal and interest.
     */
    @SuppressLint("SetTextI18n")
    private fun showCombinedInstallment(busAmount: String, busRate: String, fundAmount: String, fundRate: String) {
        (findView(R.id.rl_mortgage_result) as RelativeLayout).visibility = View.GONE
        (findView(R.id.rl_mortgage_result_com) as RelativeLayout).visibility = View.VISIBLE

        // Each item holds summed figures for both loans, not separate ones.
        val monthPayList = arrayListOf<MonthPayItem>()
        val busPay = busAmount.toDouble()
        val fundPay = fundAmount.toDouble()
        val busMonthRate = 0.01 * busRate.toDouble() / 12
        val fundMonthRate = 0.01 * fundRate.toDouble() / 12
        // The same whole-year term is used for both loans.
        val monthCount = (mortgage?.years!!.toInt()) * 12

        // Interest of the first month on each whole loan
        val busFirstFee = busPay * busMonthRate
        val fundFirstFee = fundPay * fundMonthRate

        // Sum of the fixed monthly payments of the commercial and the fund loan
        val monthPay = busPay * busMonthRate * ((1 + busMonthRate).pow(monthCount)) / (((1 + busMonthRate).pow(monthCount)) -1) +
        fundPay * fundMonthRate * (1 + fundMonthRate).pow(monthCount) / ((1 + fundMonthRate).pow(monthCount) -1)

        // Because both fixed payments are constant, the total paid is simply the combined payment
        // times the month count.
        val totalPay = monthPay * monthCount
        var monthLeftPay = busPay + fundPay
        val totalInterest = totalPay - monthLeftPay

        repeat(monthCount) {
            // Each loan's principal part grows by its own factor (1 + r) per month, so the
            // combined split shifts toward principal at two different speeds.
            val monthPrincipal = (1 + busMonthRate).pow(it) * busFirstFee / ((1 + busMonthRate).pow(monthCount) - 1) +
                    (1 + fundMonthRate).pow(it) * fundFirstFee / ((1 + fundMonthRate).pow(monthCount) - 1)

            val monthInterest =
                ((1 + busMonthRate).pow(monthCount) - (1 + busMonthRate).pow(it)) * busFirstFee / ((1 + busMonthRate).pow(monthCount) - 1) +
                        ((1 + fundMonthRate).pow(monthCount) - (1 + fundMonthRate).pow(it)) * fundFirstFee / ((1 + fundMonthRate).pow(monthCount) - 1)

            // Starts from the summed principal and ends near zero after the last month.
            monthLeftPay -= monthPrincipal

            val monthPayItem = MonthPayItem(
                monthPay,
                monthPrincipal,
                monthInterest,
                monthLeftPay
            )
            monthPayList.add(monthPayItem)
        }

        (findView(R.id.tv_com_type) as TextView).text = "每月月供"
        (findView(R.id.tv_first_com_pay) as TextView).text = String.format("%.2f", monthPay * 10000)
        (findView(R.id.tv_com_fund_amount) as TextView).text = "$fundAmount" + "万元"
        (findView(R.id.tv_com_fund_rate) as TextView).text = fundRate + "%"
        (findView(R.id.tv_com_fund_time) as TextView).text = "${mortgage?.years}年"
        (findView(R.id.tv_com_bus_amount) as TextView).text = "$busAmount" + "万元"
        (findView(R.id.tv_com_bus_rate) as TextView).text = busRate + "%"
        (findView(R.id.tv_com_bus_time) as TextView).text = "${mortgage?.years}年"
        (findView(R.id.tv_com_extra) as TextView).text = "累计利息(元)：" + String.format("%.2f", totalInterest * 10000)
        (findView(R.id.tv_com_backtotal) as TextView).text = "累计还款金额(元)：" + String.format("%.2f", totalPay * 10000)

        adapter?.setList(monthPayList)
    }

    /**
     * Equal-principal schedule for one loan. Each month repays amount / months of principal plus
     * interest on what is still owed, so the payment falls month by month. Example: amount 120,
     * rate 4.9, 10 years give 120 months, 1.0 principal each month, a first-month interest of 120
     * × 0.0040833 = 0.49 and a first payment of 1.49, shown as 14900.00. A zero-year term makes
     * the per-month principal infinite and leaves the array empty, so reading monthPayArray[0]
     * throws.
     */
    private fun showEqualPrincipal(amount: String, rate: String) {
        (findView(R.id.rl_mortgage_result) as RelativeLayout).visibility = View.VISIBLE
        (findView(R.id.rl_mortgage_result_com) as RelativeLayout).visibility = View.GONE

        var monthLeftPay: Double
        val monthPayList = arrayListOf<MonthPayItem>()
        // Never reduced in the loop; the balance owed each month is instead derived as this minus
        // it × principal.
        var monthLeftPayNow = amount.toDouble()
        val monthRate = 0.01 * rate.toDouble() / 12
        val monthCount = (mortgage?.years!!.toInt()) * 12
        val monthMustRepayPrincipal = amount.toDouble() / monthCount
        // Kept so the first month's payment can be read after the loop for the header.
        val monthPayArray = DoubleArray(monthCount)
        var totalPay = 0.0
        // The displayed balance starts at the full amount and falls by the fixed principal each
        // month.
        monthLeftPay = monthLeftPayNow
        repeat(monthCount) {
            // Interest on the principal still owed at the start of this month
            val monthRepayFee =
                (monthLeftPayNow - it * monthMustRepayPrincipal) * monthRate
            monthPayArray[it] =
                monthMustRepayPrincipal + monthRepayFee
            monthLeftPay -= monthMustRepayPrincipal
            totalPay += monthPayArray[it]

            val monthPayItem = MonthPayItem(
                monthPayArray[it],
                monthMustRepayPrincipal,
                monthRepayFee,
                monthLeftPay
            )
            monthPayList.add(monthPayItem)
        }

        // In the example, interest is 0.0040833 × (120 + 119 + … + 1) = 0.0040833 × 7260 ≈ 29.645,
        // shown as ≈ 296450.
        val totalInterest = totalPay - amount.toDouble()

        (findView(R.id.tv_type) as TextView).text = "首月月供"
        (findView(R.id.tv_first_pay) as TextView).text =
            String.format("%.2f", monthPayArray[0] * 10000)
        (findView(R.id.tv_amount) as TextView).text = "$amount" + "万元"
        (findView(R.id.tv_rate) as TextView).text = rate + "%"
        (findView(R.id.tv_time) as TextView).text = "${mortgage?.years}年"
        (findView(R.id.tv_extra) as TextView).text =
            "累计利息(元)：" + String.format(
                "%.2f",
                totalInterest * 10000
            )
        (findView(R.id.tv_backtotal) as TextView).text =
            "累计还款金额(元)：" + String.format(
                "%.2f",
                totalPay * 10000
            )

        adapter?.setList(monthPayList)
    }

    /**
     * Each loan repays its own fixed principal, plus interest on its own remaining balance at its
     * own rate. Rows carry the summed figures, and both loans use the term from years.
     */
    @SuppressLint("SetTextI18n")
    private fun showCombinedEqualPrincipal(
        busAmount: String,
        busRate: String,
        fundAmount: String,
        fundRate: String
    ) {
        (findView(R.id.rl_mortgage_result) as RelativeLayout).visibility = View.GONE
        (findView(R.id.rl_mortgage_result_com) as RelativeLayout).visibility = View.VISIBLE

        var monthLeftPay: Double
        val monthPayList = arrayListOf<MonthPayItem>()
        // Never reduced inside the loop; as in showEqualPrincipal, each month's balance is this
        // minus it × the per-month principal.
        var monthBusRepayLeft = busAmount.toDouble()
        var monthFundLeftPay = fundAmount.toDouble()
        val monthBusRepayRate = 0.01 * busRate.toDouble() / 12
        val monthFundRate = 0.01 * fundRate.toDouble() / 12
        val monthCount = (mortgage?.years!!.toInt()) * 12
        val monthMustBusRepay = busAmount.toDouble() / monthCount
        val monthMustFundRepay = fundAmount.toDouble() / monthCount
        // Example: 60 at 4.9% and 60 at 3.25% over 10 years give 0.5 + 0.5 = 1.0 principal per
        // month.
        val monthMustRepay = monthMustBusRepay + monthMustFundRepay
        val monthPayArray = DoubleArray(monthCount)
        var totalPay = 0.0
        monthLeftPay = busAmount.toDouble() + fundAmount.toDouble()
        repeat(monthCount) {
            val monthBusRepayFee =
                (monthBusRepayLeft - it * monthMustBusRepay) * monthBusRepayRate
            val monthFundRepayFee =
                (monthFundLeftPay - it * monthMustFundRepay) * monthFundRate
            // In that example, month 0 pays 1.0 + 60 × 0.0040833 + 60 × 0.0027083 = 1.0 + 0.245 +
            // 0.1625 = 1.4075, shown as 14075.00.
            monthPayArray[it] =
                monthMustBusRepay + monthBusRepayFee + monthMustFundRepay + monthFundRepayFee
            // The combined balance falls by the summed principal, reaching zero up to rounding
            // after the last month.
            monthLeftPay -= monthMustRepay
            totalPay += monthPayArray[it]

            val monthPayItem = MonthPayItem(
                monthPayArray[it],
                monthMustRepay,
                monthBusRepayFee + monthFundRepayFee,
                monthLeftPay
            )
            monthPayList.add(monthPayItem)
        }

        // Interest is the total paid minus both principals.
        val totalInterest = totalPay - (busAmount.toDouble() + fundAmount.toDouble())

        (findView(R.id.tv_com_type) as TextView).text = "首月月供"
        (findView(R.id.tv_first_com_pay) as TextView).text =
            String.format("%.2f", monthPayArray[0] * 10000)
        (findView(R.id.tv_com_fund_amount) as TextView).text =
            "$fundAmount" + "万元"
        (findView(R.id.tv_com_fund_rate) as TextView).text = fundRate + "%"
        (findView(R.id.tv_com_fund_time) as TextView).text =
            "${mortgage?.years}年"
        (findView(R.id.tv_com_bus_amount) as TextView).text = "$busAmount" + "万元"
        (findView(R.id.tv_com_bus_rate) as TextView).text = busRate + "%"
        (findView(R.id.tv_com_bus_time) as TextView).text = "${mortgage?.years}年"
        (findView(R.id.tv_com_extra) as TextView).text =
            "累计利息(元)：" + String.format(
                "%.2f",
                totalInterest * 10000
            )
        (findView(R.id.tv_com_backtotal) as TextView).text =
            "累计还款金额(元)：" + String.format(
                "%.2f",
                totalPay * 10000
            )

        adapter?.setList(monthPayList)
    }

    /**
     * Maps view ids to their views and is created on first use.
     */
    private lateinit var viewCache: HashMap<Int, View?>
    /**
     * Lets each calculator repeat lookups cheaply.
     */
    override fun findView(id: Int): View? {
        if (!::viewCache.isInitialized) viewCache = hashMapOf()
        var out = viewCache[id]
        // A null entry is stored as well, but the null check means a missing view is looked up
        // again on every call rather than served from the map.
        if (out == null) {
            out = findViewById(id)
            viewCache[id] = out
        }
        return out
    }
}
