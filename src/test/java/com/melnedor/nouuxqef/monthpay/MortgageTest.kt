/*
 * Tests the mortgage calculator on two hosts: MortgageFragment2 added to a plain activity, and
 * MortgageFragment launched as an activity. Each has business, provident fund and combined tabs;
 * bus, fund and com hold a tab's button, its start button and its input ids in typing order. calc
 * fills and submits a tab; bad input answers with a toast, valid input starts
 * MortgageResultActivity, which result() builds from the started intent. Amounts are in 万 (10,000
 * yuan), rates in percent and terms in years.
 */
package com.melnedor.nouuxqef.monthpay

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.jf.powersave.almighty.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MortgageTest {

    private val bus = Triple(R.id.mor_btn_business, R.id.bt_start_1, intArrayOf(R.id.et_mor_amount, R.id.et_mor_rate, R.id.et_mor_time))
    private val fund = Triple(R.id.mor_btn_provident_fund, R.id.bt_start_2,
        intArrayOf(R.id.et_mor_provident_fund_amount, R.id.et_mor_provident_fund_rate, R.id.et_mor_provident_fund_time))
    private val com = Triple(R.id.mor_btn_combination, R.id.bt_start_3,
        intArrayOf(R.id.et_mor_bus_amount, R.id.et_mor_bus_rate, R.id.et_mor_fund_amount, R.id.et_mor_fund_rate, R.id.et_mor_com_time))

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Advances the looper a second so posted work finishes and the click guard resets.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** The battery home's mortgage page, hosted in an activity as the app hosts it. */
    private fun tabPage(): Activity {
        val act = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        act.supportFragmentManager.beginTransaction().add(android.R.id.content, MortgageFragment2()).commitNow()
        idle()
        return act
    }

    private fun screen(): Activity = Robolectric.buildActivity(MortgageFragment::class.java).setup().get().also { idle() }

    /** Opens the page's tab, picks the repayment way, types "a|b|c" into its fields and presses start. */
    private fun calc(act: Activity, page: Triple<Int, Int, IntArray>, values: String, way: Int = R.id.rb_way_one) {
        act.findViewById<View>(page.first).performClick()
        idle()
        // Fields are looked up under the start button's parent, so each tab's ids resolve in its
        // own panel.
        val root = act.findViewById<View>(page.second).parent as View
        root.findViewById<View>(way).performClick()
        // Field i gets the i-th piece; an empty piece leaves that field empty, which the
        // validation cases rely on.
        values.split("|").forEachIndexed { i, v -> root.findViewById<EditText>(page.third[i]).setText(v) }
        // Clears earlier toasts so a case that shows none reads as null, not the previous case's
        // text.
        ShadowToast.reset()
        root.findViewById<View>(page.second).performClick()
        idle()
    }

    private fun result(act: Activity): Activity {
        val intent = shadowOf(act).nextStartedActivity
        assertEquals(MortgageResultActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MortgageResultActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.text(id: Int) = window.decorView.text(id)

    @Test
    fun businessLoanShowsMonthlyPaymentAndTable() {
        val act = tabPage()
        // 100万 at 4.9% over 30 years: the monthly rate 0.049 / 12 ≈ 0.0040833 over 360 months
        // gives 5307.27 a month, and the first month's interest is 1,000,000 × 0.0040833 =
        // 4083.33; about 1,910,616 is repaid, 910,616.19 of it interest.
        calc(act, bus, "100|4.9|30")
        val res = result(act)
        assertEquals("计算结果", res.text(R.id.tv_title))
        assertEquals("每月月供", res.text(R.id.tv_type))
        assertEquals("5307.27", res.text(R.id.tv_first_pay))
        assertEquals("100万元 4.9% 30年", "${res.text(R.id.tv_amount)} ${res.text(R.id.tv_rate)} ${res.text(R.id.tv_time)}")
        assertEquals("累计利息(元)：910616.19", res.text(R.id.tv_extra))
        assertEquals("累计还款金额(元)：1910616.19", res.text(R.id.tv_backtotal))
        val rcv = res.findViewById<RecyclerView>(R.id.rcv_month)
        assertEquals(360, rcv.adapter!!.itemCount)
        // getChildAt(0) needs the list laid out, which setup and idle in result() provide.
        val row = rcv.getChildAt(0)
        assertEquals("第1期 5307.27 4083.33", "${row.text(R.id.tv_num)} ${row.text(R.id.tv_month_pay)} ${row.text(R.id.tv_extra_pay)}")
        res.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(res.isFinishing)
    }

    @Test
    fun everyValidationToastOnBothScreens() {
        val cases = listOf(
            bus to "|4.9|30" to "请输入贷款金额！", bus to "100||30" to "请输入利率！",
            bus to "100|4.9|" to "请输入贷款年限！", bus to "100|4.9|0" to "请输入贷款年限！",
            bus to "100|4.9.1|30" to "输入的数字不合法！", bus to "10000|4.9|30" to "贷款金额最高为9999w元！",
            bus to "0.5|4.9|30" to "贷款金额最低为1w元！", bus to "100|4.9|31" to "贷款期限最高为30年！",
            bus to "100|4.9|2.5" to "输入的数字不合法！",
            fund to "|3.25|30" to "请输入贷款金额！", fund to "50||30" to "请输入利率！",
            fund to "50|3.25|0" to "请输入贷款年限！", fund to "50|3..25|30" to "输入的数字不合法！",
            fund to "101|3.25|30" to "公积金贷款金额最高为100w元！", fund to "0.5|3.25|30" to "公积金贷款金额最低为1w元！",
            fund to "50|3.25|31" to "贷款期限最高为30年！", fund to "50|3.25|2.5" to "输入的数字不合法！",
            com to "|4.9|50|3.25|30" to "请输入商业贷款金额！", com to "100||50|3.25|30" to "请输入商业贷款利率！",
            com to "100|4.9||3.25|30" to "请输入公积金贷款金额！", com to "100|4.9|50||30" to "请输入公积金贷款利率！",
            com to "100|4.9|50|3.25|" to "请输入贷款年限！", com to "100|4.9|-50|3.25|30" to "输入的数字不合法！",
            com to "10000|4.9|50|3.25|30" to "商业贷款金额最高为9999w元！", com to "0.5|4.9|50|3.25|30" to "商业贷款金额最低为1w元！",
            com to "100|4.9|101|3.25|30" to "公积金贷款金额最高为100w元！", com to "100|4.9|0.5|3.25|30" to "公积金贷款金额最低为1w元！",
            com to "100|4.9|50|3.25|31" to "贷款期限最多30年！", com to "100|4.9|50|3.25|2.5" to "输入的数字不合法！"
        )
        // Every case runs on both hosts, which must validate alike; the message names the host
        // class and input when one fails.
        for (act in listOf(tabPage(), screen())) {
            for ((input, toast) in cases) {
                calc(act, input.first, input.second)
                assertEquals("${act.javaClass.simpleName} ${input.second}", toast, ShadowToast.getTextOfLatestToast())
            }
            // No case may reach the result screen.
            assertNull(shadowOf(act).nextStartedActivity)
        }
    }

    /** Checks the result screen's first payment, interest and total; the combined block when [com]. */
    private fun assertResult(res: Activity, com: Boolean, type: String, first: String, interest: String, total: String) {
        // Combined results use a separate block of views; callers check that the other block is
        // hidden.
        val ids = if (com) intArrayOf(R.id.rl_mortgage_result_com, R.id.tv_com_type, R.id.tv_first_com_pay, R.id.tv_com_extra, R.id.tv_com_backtotal)
        else intArrayOf(R.id.rl_mortgage_result, R.id.tv_type, R.id.tv_first_pay, R.id.tv_extra, R.id.tv_backtotal)
        assertEquals(View.VISIBLE, res.findViewById<View>(ids[0]).visibility)
        assertEquals(listOf(type, first, "累计利息(元)：$interest", "累计还款金额(元)：$total"), ids.drop(1).map { res.text(it) })
    }

    @Test
    fun equalPrincipalAndCombinedLoansOnBothScreens() {
        for (act in listOf(tabPage(), screen())) {
            calc(act, bus, "100|4.9|30", R.id.rb_way_two)
            // Equal principal: 1,000,000 / 360 = 2777.78 principal plus 4083.33 interest gives
            // 6861.11 in the first month; interest then falls each month, totalling 4083.33 × 361
            // / 2 = 737041.67.
            assertResult(result(act), false, "首月月供", "6861.11", "737041.67", "1737041.67")

            calc(act, fund, "50|3.25|20", R.id.rb_way_two)
            val res = result(act)
            // 500,000 / 240 = 2083.33 principal plus 500,000 × 0.0325 / 12 = 1354.17 interest
            // gives 3437.50.
            assertResult(res, false, "首月月供", "3437.50", "163177.08", "663177.08")
            assertEquals("50万元 3.25% 20年", "${res.text(R.id.tv_amount)} ${res.text(R.id.tv_rate)} ${res.text(R.id.tv_time)}")
            assertEquals(240, res.findViewById<RecyclerView>(R.id.rcv_month).adapter!!.itemCount)

            calc(act, com, "100|4.9|50|3.25|30")
            val comRes = result(act)
            // Both loans run 30 years, so the payment is the business 5307.27 plus the fund's
            // 2176.03 at 3.25%, giving 7483.30.
            assertResult(comRes, true, "每月月供", "7483.30", "1193987.57", "2693987.57")
            assertEquals(View.GONE, comRes.findViewById<View>(R.id.rl_mortgage_result).visibility)
            assertEquals("100万元 4.9% 50万元 3.25% 30年",
                listOf(R.id.tv_com_bus_amount, R.id.tv_com_bus_rate, R.id.tv_com_fund_amount, R.id.tv_com_fund_rate, R.id.tv_com_fund_time)
                    .joinToString(" ") { comRes.text(it) })

            calc(act, com, "100|4.9|50|3.25|30", R.id.rb_way_two)
            // The business 6861.11 plus the fund's 500,000 / 360 = 1388.89 principal and 1354.17
            // interest gives 9604.17.
            assertResult(result(act), true, "首月月供", "9604.17", "981468.75", "2481468.75")
        }
    }
}
