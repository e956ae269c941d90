/*
 * start() puts a TaxBean under the "tax" extra. initData reads it back, computes every figure in
 * BigDecimal and writes each to its TextView at two decimals, rounded half up.
 */
package com.melnedor.app.tax

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.common.util.StatusBarHelper
import com.jf.powersave.almighty.R
import com.melnedor.app.base.BaseActivity
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Salary result: from the TaxBean's monthly salary and personal rates (a blank rate counts as 0),
 * the personal social insurance, the housing fund, the income taxed after the 5000 threshold and
 * the special deductions, that month's tax by the bracket table TaxResultActivity uses, and the
 * take-home pay.
 */
class TaxResultActivity2 : BaseActivity() {

    companion object {
        fun start(context: Context, tax: TaxBean) {
            context.startActivity(Intent(context, TaxResultActivity2::class.java).putExtra("tax", tax))
        }
    }

    /** Monthly brackets: upper bound (inclusive), rate, quick deduction; above the last, 45% − 15160. */
    private val brackets = listOf(
        Triple("3000", "0.03", "0"),
        Triple("12000", "0.1", "210"),
        Triple("25000", "0.2", "1410"),
        Triple("35000", "0.25", "2660"),
        Triple("55000", "0.3", "4410"),
        Triple("80000", "0.35", "7160")
    )

    override fun getLayoutId(): Int {
        return R.layout.activity_tax_salary_result
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Pads the top bar to sit under the transparent status bar and gives the bar dark icons.
        StatusBarHelper.fitTitleBar(this, findViewById(R.id.rl_top))
        StatusBarHelper.setLightMode(this, true)
        findViewById<TextView>(R.id.tv_title).text = "个人所得税计算结果"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initData() {
        // The activity must be opened through start(), since the cast needs the "tax" extra.
        val tax = intent.getSerializableExtra("tax") as TaxBean
        val salary = BigDecimal(tax.salary)
        val insuranceRate = listOf(tax.pensionPersonal, tax.treatmentPersonal, tax.unemploymentPersonal,
            tax.injuryPersonal, tax.fertilityPersonal).fold(BigDecimal.ZERO) { sum, rate -> sum + percent(rate) }
        val insurance = salary * insuranceRate
        val fund = salary * percent(tax.providentFundPersonal)
        // Worked case: salary 10000, rates 8, 2 and 0.5 with injury and fertility blank, fund 12
        // and special 1000. These give insurance 1050, fund 1200 and taxable 10000 − 1050 − 1200 −
        // 5000 − 1000 = 1750. max keeps a low salary's taxable amount at 0.
        val taxable = (salary - insurance - fund - BigDecimal(5000) - BigDecimal(tax.specialSum)).max(BigDecimal.ZERO)
        val incomeTax = monthlyTax(taxable)
        show(R.id.tv_salary, salary)
        show(R.id.tv_insurance, insurance)
        show(R.id.tv_fund, fund)
        show(R.id.tv_taxable, taxable)
        show(R.id.tv_incomeTax, incomeTax)
        // The take-home pay in that case is 10000 − 1050 − 1200 − 52.50 = 7697.50.
        show(R.id.tv_hand_salary, salary - insurance - fund - incomeTax)
    }

    /**
     * Divides by 100 exactly, so "8" becomes 0.08 and no rounding mode is needed.
     */
    private fun percent(rate: String) = (rate.toBigDecimalOrNull() ?: BigDecimal.ZERO).divide(BigDecimal(100))

    private fun monthlyTax(taxable: BigDecimal): BigDecimal {
        // The first bracket whose bound is at least the taxable amount wins. 1750 falls in the
        // 3000 bracket, giving 1750 × 0.03 − 0 = 52.50; 20000 falls in the 25000 one, giving 20000
        // × 0.2 − 1410 = 2590.
        val (_, rate, quick) = brackets.firstOrNull { taxable <= BigDecimal(it.first) } ?: Triple("", "0.45", "15160")
        return taxable * BigDecimal(rate) - BigDecimal(quick)
    }

    private fun show(id: Int, value: BigDecimal) {
        findViewById<TextView>(id).text = value.setScale(2, RoundingMode.HALF_UP).toString()
    }
}
