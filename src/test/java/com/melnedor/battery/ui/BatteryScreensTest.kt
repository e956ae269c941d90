/*
 * Exercises the battery screens under Robolectric by sending sticky ACTION_BATTERY_CHANGED
 * broadcasts and reading back what each screen shows. Because the broadcast is sticky, a screen
 * built after battery() still receives the last reading when it registers. Screens already open
 * are updated by later calls once the looper idles. home() starts MainActivity and digs out the
 * home page fragment nested inside BatteryHomeFragment, so tests can reach both its views and its
 * view model.
 */
package com.melnedor.battery.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.Build
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.common.util.Analytics
import com.common.util.PrefsHelper
import com.custom.view.WaveProgressView
import com.data.model.VersionResponse
import com.galtanix.viewmodel.VersionViewModel
import com.google.android.material.tabs.TabLayout
import com.history.adapter.HistoryAdapter
import com.jf.powersave.almighty.R
import com.melnedor.app.MainActivity
import com.melnedor.feedback.SettingsActivity
import com.melnedor.nouuxqef.web.WebActivity
import com.widget.dialog.UpdateDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class BatteryScreensTest {

    /**
     * The application context; the battery broadcasts, the BatteryManager shadow and the system
     * services all go through it.
     */
    private val app: Context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Clears Koin's global context between tests.
        stopKoin()
    }

    /** What the system broadcasts on each battery change; sticky, as on a device. */
    private fun battery(level: Int, plugged: Int = 0, health: Int = BatteryManager.BATTERY_HEALTH_GOOD) {
        // The sticky send leaves a reading that later receivers get on registration. The scale is
        // fixed at 100, so the level reads directly as a percent. Voltage is in millivolts and
        // temperature in tenths of a degree, which is why 4200 and 315 show as 4.2V and 31.5°C.
        @Suppress("DEPRECATION")
        app.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_HEALTH, health)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
        )
        // Delivers the broadcast to registered receivers before the caller reads any view.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Compares icons by the resource id their drawable was created from.
     */
    private fun Activity.icon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Consumes the next started activity, so successive calls check successive starts in order.
     * The !! fails if the start had no component.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity.component!!.className

    private fun home(): Pair<MainActivity, HomeFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails unless exactly one BatteryHomeFragment and one HomeFragment are attached.
        val pages = main.supportFragmentManager.fragments.filterIsInstance<BatteryHomeFragment>().single().childFragmentManager.fragments
        return main to pages.filterIsInstance<HomeFragment>().single()
    }

    @Test
    fun batteryHomeTabsRestyleAndLinksOpen() {
        // The reading is sent before MainActivity starts, since the home page takes its first
        // values from the sticky broadcast.
        battery(50)
        val (main, _) = home()
        val tabs = main.findViewById<TabLayout>(R.id.tab_mode)
        assertEquals(listOf("电池管理", "房贷计算", "个税计算"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })

        // Selecting the second tab recolours the top bar with the accent and swaps the bottom
        // icons. Going back to the first tab restores the home icon and the tab bar colour.
        tabs.getTabAt(1)!!.select()
        assertEquals(main.getColor(R.color.colorAccent), (main.findViewById<View>(R.id.rl_top).background as android.graphics.drawable.ColorDrawable).color)
        assertEquals(R.mipmap.yx_icon_diary_selected, main.icon(R.id.iv_two))
        assertEquals(R.mipmap.yx_icon_home_normal, main.icon(R.id.iv_one))
        tabs.getTabAt(0)!!.select()
        assertEquals(0xFF121823.toInt(), (main.findViewById<View>(R.id.ll_tab).background as android.graphics.drawable.ColorDrawable).color)
        assertEquals(R.mipmap.yx_icon_home_selected, main.icon(R.id.iv_one))

        // Settings and the footer row each start their own screen, and the footer's web page gets
        // its title as an extra.
        main.click(R.id.iv_setting)
        assertEquals(SettingsActivity::class.java.name, started(main))
        main.click(R.id.ll_bn)
        val web = shadowOf(main).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals("备案", web.getStringExtra("title"))
    }

    @Test
    fun homeShowsLevelAndTimeRecordsReadingAndOpensShortcuts() {
        battery(85, BatteryManager.BATTERY_PLUGGED_AC)
        val (main, _) = home()
        assertEquals("85", main.text(R.id.tv_electricity_top))
        assertEquals(R.mipmap.ic_battery_three, main.icon(R.id.iv_electricity))
        // From 85 % on AC, 15 % is left to charge at ten minutes per percent, giving 2 hours 30
        // minutes.
        assertEquals("预计需要2小时30分钟充满", main.text(R.id.tv_time))
        assertEquals("2小时30分钟", main.text(R.id.tv_time1))
        // Unplugged at 30 %, the line switches to how long the charge lasts: 30 × 10 minutes = 5
        // hours.
        battery(30)
        assertEquals("预计可用5小时0分钟", main.text(R.id.tv_time))
        // At 100 % on USB the time line reads full. Afterwards exactly one record exists and it
        // holds 100.
        battery(100, BatteryManager.BATTERY_PLUGGED_USB)
        assertEquals("已充满", main.text(R.id.tv_time1))
        assertEquals(100, Analytics.getRecords().values.single())

        // Each shortcut on the home page starts its own screen, and started() takes them off the
        // queue one by one.
        main.click(R.id.iv_home_wdgj)
        assertEquals(BatteryLifeWarnActivity::class.java.name, started(main))
        main.click(R.id.iv_home_dcyj)
        assertEquals(BatteryHealthActivity::class.java.name, started(main))
        main.click(R.id.ll_home_cdjl)
        assertEquals(ChargingHistoryActivity::class.java.name, started(main))
        main.click(R.id.ll_home_sjxx)
        assertEquals(DeviceInfoActivity::class.java.name, started(main))
    }

    @Test
    fun levelBandsPickTheIcon() {
        // Starting at 0 % means the home page is built before any band is checked.
        battery(0)
        val (main, _) = home()
        // Pairs sit on both edges of each band: 0–4, 5–20, 21–50, 51–95 and 96 up. mapOf keeps
        // this order, so the bands are walked low to high.
        val bands = mapOf(
            0 to R.mipmap.ic_battery, 4 to R.mipmap.ic_battery, 5 to R.mipmap.ic_battery_one,
            20 to R.mipmap.ic_battery_one, 21 to R.mipmap.ic_battery_two, 50 to R.mipmap.ic_battery_two,
            51 to R.mipmap.ic_battery_three, 95 to R.mipmap.ic_battery_three, 96 to R.mipmap.ic_battery_four
        )
        for ((level, icon) in bands) {
            battery(level)
            assertEquals("level $level", icon, main.icon(R.id.iv_electricity))
        }
        // Fed the same levels while plugged in, the charging screen must choose the same icon for
        // each band.
        val power = Robolectric.buildActivity(ChargingPowerActivity::class.java).setup().get()
        for ((level, icon) in bands) {
            battery(level, BatteryManager.BATTERY_PLUGGED_AC)
            assertEquals("level $level", icon, power.icon(R.id.iv_electricity))
        }
    }

    @Test
    fun versionCheckShowsUpdateDialogOnlyForNewerVersion() {
        battery(50)
        val (_, home) = home()
        // Setting the home fragment's LiveData value directly feeds the fragment's observer, as a
        // finished request would.
        val vm = home.getViewModel() as VersionViewModel
        vm.versionResponse.value = VersionResponse().apply {
            status = 1
            // A versionId that the page does not count as newer shows no dialog.
            configValue = """{"versionId":"1.0.0","versionBody":"same","downloadUrl":"http://example.invalid/a.apk","mustUpdate":false}"""
        }
        assertTrue(ShadowDialog.getLatestDialog() == null)
        vm.versionResponse.value = VersionResponse().apply {
            status = 1
            // A higher versionId with status 1 opens an UpdateDialog right away.
            configValue = """{"versionId":"1.2.0","versionBody":"notes","downloadUrl":"http://example.invalid/a.apk","mustUpdate":false}"""
        }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is UpdateDialog && dialog.isShowing)
    }

    @Test
    fun lifeWarnCheckOpensHealthAndCloses() {
        val warn = Robolectric.buildActivity(BatteryLifeWarnActivity::class.java).setup().get()
        // The check button opens the health screen and closes the warning.
        warn.click(R.id.tv_jiance)
        assertEquals(BatteryHealthActivity::class.java.name, started(warn))
        assertTrue(warn.isFinishing)
    }

    @Test
    fun healthShowsWordsCountAndReadings() {
        // The stored count of chargings appears on the health page with its unit.
        PrefsHelper.put("open_power_charging_count", 3)
        val bm = app.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        // BatteryManager reports current in microamps, so −350000 shows as 350mA with the sign
        // dropped.
        shadowOf(bm).setLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -350000)
        // Plugged in, so the way and percent lines read as charging.
        battery(60, BatteryManager.BATTERY_PLUGGED_AC)
        val health = Robolectric.buildActivity(BatteryHealthActivity::class.java).setup().get()
        assertEquals("优秀", health.text(R.id.tv_health))
        assertEquals("优秀", health.text(R.id.tv_healthy_state))
        assertEquals(R.mipmap.healthy_bg_top, shadowOf(health.findViewById<View>(R.id.ll_health).background).createdFromResId)
        assertEquals("3次", health.text(R.id.tv_charging_count))
        assertEquals("4.2V", health.text(R.id.tv_voltage))
        assertEquals("31.5°C", health.text(R.id.tv_temp))
        assertEquals("350mA", health.text(R.id.tv_electricity))
        assertEquals("充电中", health.text(R.id.tv_charging_way))
        assertEquals("正在充电：60%", health.text(R.id.tv_percent))

        // A COLD health lowers the word to the middle grade, and unplugging switches both lines to
        // discharging.
        battery(61, 0, BatteryManager.BATTERY_HEALTH_COLD)
        assertEquals("良好", health.text(R.id.tv_health))
        assertEquals("正在放电：61%", health.text(R.id.tv_percent))
        assertEquals("放电中", health.text(R.id.tv_charging_way))
        // OVERHEAT gives the lowest grade and the red header background.
        battery(62, 0, BatteryManager.BATTERY_HEALTH_OVERHEAT)
        assertEquals("较差", health.text(R.id.tv_healthy_state))
        assertEquals(R.mipmap.healthy_bg_top_red, shadowOf(health.findViewById<View>(R.id.ll_health).background).createdFromResId)
    }

    @Test
    fun historyShowsMonthGridWithLeadingBlanksAndEstimate() {
        // There is one record last month and two on one day this month. The month line counts
        // distinct days of the current month only, so it reads 1.
        val lastMonth = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }.timeInMillis
        Analytics.record(lastMonth, 40)
        Analytics.record(System.currentTimeMillis(), 40)
        Analytics.record(System.currentTimeMillis(), 45)
        battery(40, BatteryManager.BATTERY_PLUGGED_AC)
        val history = Robolectric.buildActivity(ChargingHistoryActivity::class.java).setup().get()
        assertEquals("40%", history.text(R.id.tv_percent))
        // Charging at 40 %, 60 % to go at ten minutes each is 10 hours. Unplugged at 45 %, the
        // charge lasts 450 minutes, or 7 hours 30.
        assertEquals("预计需要10小时0分钟充满", history.text(R.id.tv_time))
        battery(45)
        assertEquals("预计可用7小时30分钟", history.text(R.id.tv_time))

        val now = Calendar.getInstance()
        assertEquals("${now.get(Calendar.MONTH) + 1}月健康充电1天", history.text(R.id.tv_month))
        val first = (now.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1) }
        // Calendar.SUNDAY is 1, so the blank count is the first day's weekday offset from Sunday.
        // A month starting on a Wednesday (4) gets three leading −1 cells.
        val blanks = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
        val days = (history.findViewById<RecyclerView>(R.id.recycle_view).adapter as HistoryAdapter).data
        // The grid data is the blanks as −1, followed by every day number of the month.
        assertEquals(List(blanks) { -1 } + (1..now.getActualMaximum(Calendar.DAY_OF_MONTH)).toList(), days)
    }

    @Test
    fun deviceInfoShowsPhoneAndBatteryFields() {
        battery(100, BatteryManager.BATTERY_PLUGGED_AC)
        val info = Robolectric.buildActivity(DeviceInfoActivity::class.java).setup().get()
        // Model, Android release and CPU count come from the running environment, so they are
        // compared against the same sources rather than fixed text.
        assertEquals(Build.MODEL, info.text(R.id.tv_model))
        assertEquals("Android " + Build.VERSION.RELEASE, info.text(R.id.tv_system_version))
        assertEquals(Runtime.getRuntime().availableProcessors().toString(), info.text(R.id.tv_cpu_count))
        assertEquals("100%", info.text(R.id.tv_percent))
        assertEquals("Li-ion", info.text(R.id.tv_technology))
        assertEquals("4.2V", info.text(R.id.tv_voltage))
        assertEquals("31.5°C", info.text(R.id.tv_temp))
        // Full on AC reads as full; one percent less and unplugged reads as discharging.
        assertEquals("已充满", info.text(R.id.tv_charging_state))
        battery(99)
        assertEquals("放电中", info.text(R.id.tv_charging_state))
    }

    @Test
    fun chargingScreenShowsProgressCountsOpeningsAndClosesOnUnplug() {
        battery(85, BatteryManager.BATTERY_PLUGGED_AC)
        val controller = Robolectric.buildActivity(ChargingPowerActivity::class.java).setup()
        val power = controller.get()
        // The count is read right after setup, so opening the screen alone raised it to 1.
        assertEquals(1, PrefsHelper.getInt("open_power_charging_count"))
        assertEquals("85%", power.text(R.id.tv_electricity))
        assertEquals(85f, power.findViewById<WaveProgressView>(R.id.main_wp).value)
        assertEquals("2小时30分钟", power.text(R.id.tv_available_time))
        assertEquals("充电预估", power.text(R.id.tv_tip))
        // At 100 % and still plugged in, the tip reads full and the time line is hidden.
        battery(100, BatteryManager.BATTERY_PLUGGED_AC)
        assertEquals("已充满", power.text(R.id.tv_tip))
        assertEquals(View.GONE, power.findViewById<View>(R.id.tv_available_time).visibility)

        // Unplugging finishes the screen with result code 401.
        battery(100)
        assertTrue(power.isFinishing)
        assertEquals(401, shadowOf(power).resultCode)

        battery(100, BatteryManager.BATTERY_PLUGGED_AC)
        // A second opening raises the count to 2. Leaving by back sets the same result code as
        // unplugging.
        val again = Robolectric.buildActivity(ChargingPowerActivity::class.java).setup().get()
        assertEquals(2, PrefsHelper.getInt("open_power_charging_count"))
        again.onBackPressed()
        assertTrue(again.isFinishing)
        assertEquals(401, shadowOf(again).resultCode)
    }
}
