/*
 * Drives the tax calculator page inside a bare AppCompatActivity under Robolectric. The tests type
 * amounts and tap buttons, and they hand the city picker's and deduction screen's results back by
 * hand before reading the figures the result activities show. Each test builds its own host
 * through openPage, so the lateinit host must be set before type, text, tap or the pick helpers
 * run. The picker and deduction screens are real activities built from the intents the page
 * recorded, and their result intents go back through receiveResult, which plays the part the
 * system takes on a device. The bracket tests skip the page and start the result activities
 * directly with hand-made extras.
 */
package com.melnedor.app.tax

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.jf.powersave.almighty.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TaxCalcFragmentTest {

    /**
     * Set by openPage. Every helper below reads views through it, so calling one before openPage
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var host: AppCompatActivity

    @After
    fun tearDown() {
        // Stops Koin's global context after each test so the next test's application start begins
        // without one.
        stopKoin()
    }

    private fun openPage() {
        // The theme is set on the controller's activity before setup runs onCreate, so the page's
        // views inflate under the app theme rather than the activity default.
        host = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        // commitNow attaches the fragment synchronously, so its views exist when the next line
        // idles the looper.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, TaxCalcFragment()).commitNow()
        // Runs whatever the fragment posted to the main looper while starting, so views hold their
        // settled state before a test reads them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun type(id: Int, text: String) = host.findViewById<EditText>(id).setText(text)
    private fun text(id: Int) = host.findViewById<TextView>(id).text.toString()

    /** Taps a view past the helper's double-click guard. */
    private fun tap(id: Int) {
        // Each tap first moves the clock on by a second, so back-to-back taps in a test are not
        // swallowed by the guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        host.findViewById<android.view.View>(id).performClick()
    }

    /** Taps the city row at list position (0 is the header) and hands the picker's result back. */
    private fun pickCity(position: Int) {
        tap(R.id.tv_select_location)
        // The page starts the picker for a result. Taking it from the shadow removes it from the
        // queue, so later checks see only newer starts.
        val started = shadowOf(host).nextStartedActivityForResult.intent
        assertEquals(SelectCityActivity::class.java.name, started.component?.className)
        // Builds the picker from the very intent the page sent, so any extras the page put there
        // reach it.
        val picker = Robolectric.buildActivity(SelectCityActivity::class.java, started).setup().get()
        // The position counts the header row, so the first city is position 1.
        picker.findViewById<ListView>(R.id.listview).performItemClick(null, position, position.toLong())
        // Gives the page the picker's result code and intent as if the picker had closed, which
        // fires the page's result handling.
        shadowOf(host).receiveResult(started, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /** Opens the special items with the given intent, taps the rows at positions, goes back. */
    private fun pickItems(started: Intent, vararg positions: Int): Intent {
        // The screen shows the list passed in as itemList. An intent with no list gives its
        // defaults, as the last deduction test checks.
        val screen = Robolectric.buildActivity(SpecialItemActivity::class.java, started).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rcv_special_item)
        positions.forEach {
            shadowOf(Looper.getMainLooper()).idle() // lays the rows out again after each change
            // The !! fails the test if the row at that position has not been laid out.
            list.findViewHolderForAdapterPosition(it)!!.itemView.performClick()
        }
        // Going back is what sets the screen's result, and its result intent is read right after.
        screen.onBackPressed()
        return shadowOf(screen).resultIntent
    }

    @Test
    fun salaryPageComputesInsuranceFundTaxAndTakeHome() {
        openPage()
        pickCity(3) // 广东广州
        tap(R.id.tv_select_item)
        val started = shadowOf(host).nextStartedActivityForResult.intent
        // The two rows tapped, 0 and 5, are returned with RESULT_OK, and their amounts add up to
        // the 3000 shown in the label.
        shadowOf(host).receiveResult(started, AppCompatActivity.RESULT_OK, pickItems(started, 0, 5))
        assertEquals("2项(3000元)", text(R.id.tv_select_item))
        type(R.id.et_salary, "20000")
        tap(R.id.bt_start_1)

        // The page opens the result screen with a plain start, not for a result, so it is read
        // from nextStartedActivity.
        val result = Robolectric.buildActivity(TaxResultActivity2::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Take-home is 20000 − 2040 − 1000 − 686 = 16274. The 3000 of deductions lowers the
        // taxable amount but is not taken from the pay.
        val shown = listOf(R.id.tv_salary, R.id.tv_insurance, R.id.tv_fund, R.id.tv_taxable, R.id.tv_incomeTax, R.id.tv_hand_salary)
            .map { result.findViewById<TextView>(it).text.toString() }
        // 8 + 2 + 0.2 % insurance, 5 % fund; 20000 − 2040 − 1000 − 5000 − 3000 = 8960 taxed at 10 % − 210.
        assertEquals(listOf("20000.00", "2040.00", "1000.00", "8960.00", "686.00", "16274.00"), shown)
    }

    @Test
    fun bonusPageTaxesTheBonusByItsMonthlyShare() {
        openPage()
        // Tapping the second tab button moves the ViewPager to page 1 and colours that button with
        // the accent colour.
        tap(R.id.tax_btn_two)
        assertEquals(1, host.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals(ContextCompat.getColor(host, R.color.colorAccent), host.findViewById<Button>(R.id.tax_btn_two).currentTextColor)
        type(R.id.et_awards, "120000")
        type(R.id.et_month_salary, "8000")
        tap(R.id.bt_start_2)

        // 120000 over 12 months is 10000 a month, which falls in the 10 % bracket: 120000 × 10 % −
        // 210 = 11790, leaving 108210.
        val result = Robolectric.buildActivity(TaxResultActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        assertEquals("120000.00", result.findViewById<TextView>(R.id.tv_preTaxIncome).text.toString())
        assertEquals("11790.00", result.findViewById<TextView>(R.id.tv_incomeTax).text.toString())
        assertEquals("108210.00", result.findViewById<TextView>(R.id.tv_hand_salary).text.toString())
    }

    @Test
    fun eachMissingOrZeroAmountIsToastedAndNothingOpens() {
        openPage()
        fun expect(button: Int, toast: String) {
            tap(button)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        // Empty fields give the please-enter toast, while 0 and a lone "." both count as zero. The
        // bonus button checks the bonus before the month salary, so the month-salary toasts appear
        // only once the bonus is valid.
        expect(R.id.bt_start_1, "请输入税前工资！")
        type(R.id.et_salary, "0")
        expect(R.id.bt_start_1, "税前工资不能为0！")
        type(R.id.et_salary, ".")
        expect(R.id.bt_start_1, "税前工资不能为0！")
        expect(R.id.bt_start_2, "请输入年终奖！")
        type(R.id.et_awards, "0")
        expect(R.id.bt_start_2, "年终奖不能为0！")
        type(R.id.et_awards, ".")
        expect(R.id.bt_start_2, "年终奖不能为0！")
        type(R.id.et_awards, "5000")
        expect(R.id.bt_start_2, "请输入当月工资！")
        type(R.id.et_month_salary, "0")
        expect(R.id.bt_start_2, "当月工资不能为0！")
        type(R.id.et_month_salary, ".")
        expect(R.id.bt_start_2, "当月工资不能为0！")
        // None of the taps above opened a result screen.
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun pickedCityFillsEveryRateAndShowsTheCityName() {
        openPage()
        pickCity(6) // 新疆乌鲁木齐: the province is dropped
        assertEquals("乌鲁木齐", text(R.id.tv_select_location))
        // The twelve fields are the personal and unit rates for pension, medical, unemployment,
        // injury, fertility and provident fund, in that order, all filled from the picked row.
        assertEquals(listOf("8", "16", "2", "7.5", "0.5", "0.5", "0", "0.2", "0", "0.5", "12", "12"),
            listOf(R.id.et_personal_pension, R.id.et_unit_pension, R.id.et_personal_treatment, R.id.et_unit_treatment,
                R.id.et_personal_unemployment, R.id.et_unit_unemployment, R.id.et_personal_injury, R.id.et_unit_injury,
                R.id.et_personal_fertility, R.id.et_unit_fertility, R.id.et_personal_provident_fund,
                R.id.et_unit_provident_fund).map { text(it) })
        // Picking again overwrites the rates, so the unit fertility rate changes from the 0.5 set
        // above.
        pickCity(1) // 北京, a municipality: shown whole
        assertEquals("北京", text(R.id.tv_select_location))
        assertEquals("0.8", text(R.id.et_unit_fertility))

        // Built with no intent. Tapping position 0, the header, leaves the picker open with no
        // result.
        val picker = Robolectric.buildActivity(SelectCityActivity::class.java).setup().get()
        picker.findViewById<ListView>(R.id.listview).performItemClick(null, 0, 0)
        assertFalse(picker.isFinishing)
    }

    @Test
    fun deductionSumCountsCheckedItemsAndKeepsTheLastChoice() {
        // The amounts are 1000, 400, 0 and 2000, with the first and last checked.
        val items = arrayListOf(DeductionItem("子女教育", 1000, true), DeductionItem("继续教育", 400, false),
            DeductionItem("大病医疗", 0, false), DeductionItem("赡养老人", 2000, true))
        val start = Intent().putParcelableArrayListExtra("itemList", items)
        // Tapping rows 0, 1 and 2 flips each one: the first goes off and the second and third come
        // on. That gives three checked items summing 400 + 0 + 2000 = 2400, and the zero-amount
        // item still counts.
        val result = pickItems(start, 0, 1, 2)
        assertEquals(3, result.getIntExtra("count", -1))
        assertEquals(2400, result.getIntExtra("sum", -1))
        assertEquals(listOf(false, true, true, true), result.getParcelableArrayListExtra<DeductionItem>("itemList")!!.map { it.isChecked })
        // Opened with no list at all: the six default items
        assertEquals(6, pickItems(Intent(), 0).getParcelableArrayListExtra<DeductionItem>("itemList")!!.size)
    }

    private fun salaryTax(salary: String): String {
        // Only the salary is set. With every rate blank and the special deduction 0, the whole
        // amount over 5000 is taxed, which the bracket cases below rely on.
        val bean = TaxBean("", salary, 0, "", "", "", "", "", "", "", "", "", "", "", "")
        val intent = Intent().putExtra("tax", bean)
        return Robolectric.buildActivity(TaxResultActivity2::class.java, intent).setup().get()
            .findViewById<TextView>(R.id.tv_incomeTax).text.toString()
    }

    @Test
    fun salaryTaxFollowsTheMonthlyBracketsAtTheirEdges() {
        assertEquals("0.00", salaryTax("4000"))       // under the 5000 threshold
        assertEquals("90.00", salaryTax("8000"))      // 3000 taxed: 3 %
        assertEquals("990.00", salaryTax("17000"))    // 12000 taxed: 10 % − 210
        assertEquals("23090.00", salaryTax("90000"))  // 85000 taxed: 45 % − 15160
    }

    private fun bonusTax(bonus: String): String {
        // The month salary stays at 8000 in every case, so only the bonus's twelfth picks the
        // bracket.
        val intent = Intent().putExtra("preTaxIncome", bonus).putExtra("monthSalary", "8000")
        return Robolectric.buildActivity(TaxResultActivity::class.java, intent).setup().get()
            .findViewById<TextView>(R.id.tv_incomeTax).text.toString()
    }

    @Test
    fun bonusTaxPicksTheBracketByTheMonthlyShareAtItsEdges() {
        // The quick deduction is taken once from the whole bonus, not twelve times: 36012 × 10 % −
        // 210 = 3391.20.
        assertEquals("1080.00", bonusTax("36000"))       // 3000 a month: 3 %
        assertEquals("3391.20", bonusTax("36012"))       // 3001 a month: 10 % − 210
        assertEquals("328840.00", bonusTax("960000"))    // 80000 a month: 35 % − 7160
        assertEquals("416845.40", bonusTax("960012"))    // 80001 a month: 45 % − 15160
    }
}
