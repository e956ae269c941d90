/*
 * Reads a pre-tax income string, divides it by 12 to get a monthly figure, and uses that figure
 * only to pick a bracket in calculateTax. The chosen rate and subtraction are then applied to the
 * full pre-tax income, held in the field that initData sets and calculateTax reads. The tax, the
 * income minus tax, and the income itself are shown rounded half-up to two decimals.
 */
package com.melnedor.app.tax

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.melnedor.app.base.BaseActivity
import com.jf.powersave.almighty.R
import com.common.util.PrefsHelper
import com.common.util.StatusBarHelper
import java.math.BigDecimal

class TaxResultActivity : BaseActivity() {

    /**
     * calculateTax dereferences this with !!, so it must be set before that call.
     */
    private var preTaxIncome: BigDecimal? = null

    override fun initView(savedInstanceState: Bundle?) {
        // Stores the "isFirst4" preference as true each time this screen is created.
        PrefsHelper.putBoolean("isFirst4", true)
        StatusBarHelper.fitTitleBar(this, findViewById(R.id.rl_top))
        StatusBarHelper.setLightMode(this, true)
        initToolbar()
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_tax_awards_result
    }

    private fun initToolbar() {
        findViewById<TextView>(R.id.tv_title).text = "个人所得税计算结果"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initData() {

        // Expects a decimal string, which BigDecimal parses exactly, e.g. "60000".
        preTaxIncome = BigDecimal(intent.getStringExtra("preTaxIncome"))
        if (preTaxIncome != null) {
            // Rounds half-up to two decimals, e.g. 60000 gives 5000.00, which only selects the
            // bracket.
            val monthlyIncome = preTaxIncome!!.divide(
                BigDecimal("12"), 2,
                BigDecimal.ROUND_HALF_UP
            )
            val incomeTax = calculateTax(monthlyIncome)
            // With 60000 the monthly 5000.00 falls in the second bracket: tax is 60000 × 0.1 − 210
            // = 5790, so this is 54210.
            val handSalary = preTaxIncome!!.subtract(incomeTax)
            findViewById<TextView>(R.id.tv_hand_salary).text =
                handSalary.setScale(2, BigDecimal.ROUND_HALF_UP).toString()
            findViewById<TextView>(R.id.tv_incomeTax).text =
                incomeTax.setScale(2, BigDecimal.ROUND_HALF_UP).toString()
            findViewById<TextView>(R.id.tv_preTaxIncome).text =
                preTaxIncome!!.setScale(2, BigDecimal.ROUND_HALF_UP).toString()
        }
    }

    /**
     * 计算个人所得税 monthlyIncome
     */
    private fun calculateTax(monthlyIncome: BigDecimal): BigDecimal {
        // Bracket bounds are checked on a double and include their upper end: 3000.00 takes the
        // first branch and 3000.01 the second.
        val doubleValue = monthlyIncome.toDouble()
        return if (doubleValue <= 3000) {
            // Up to 3000 a month, a flat 3% of the whole income with nothing subtracted.
            preTaxIncome!!.multiply(BigDecimal("0.03"))
        } else if (doubleValue > 3000.0 && doubleValue <= 12000.0) {
            preTaxIncome!!.multiply(BigDecimal("0.1"))
                .subtract(BigDecimal("210"))
        } else if (doubleValue > 12000.0 && doubleValue <= 25000.0) {
            preTaxIncome!!.multiply(BigDecimal("0.2"))
                .subtract(BigDecimal("1410"))
        } else if (doubleValue > 25000.0 && doubleValue <= 35000.0) {
            preTaxIncome!!.multiply(BigDecimal("0.25"))
                .subtract(BigDecimal("2660"))
        } else if (doubleValue > 35000.0 && doubleValue <= 55000.0) {
            preTaxIncome!!.multiply(BigDecimal("0.3"))
                .subtract(BigDecimal("4410"))
        } else if (doubleValue > 55000.0 && doubleValue <= 80000.0) {
            preTaxIncome!!.multiply(BigDecimal("0.35"))
                .subtract(BigDecimal("7160"))
        } else if (doubleValue > 80000) {
            // Above 80000 a month, the highest rate and the largest subtraction apply.
            preTaxIncome!!.multiply(BigDecimal("0.45"))
                .subtract(BigDecimal("15160"))
        } else {
            BigDecimal.ZERO
        }
    }
}
