/*
 * Tests the cooling flow from the temperature screen through the animation to the result page. The
 * temperature lives in the BatteryStatus singleton, and the time of the last cooling is kept under
 * guide_cool_time in PrefsHelper. CoolActivity lists launcher apps read from the package manager
 * and starts SplashActivity. About three seconds later, SplashActivity passes the from_statu extra
 * on to CoolingResultActivity. The result page lowers the stored temperature and records the time.
 * For thirty minutes afterwards, the cool screen reports a normal temperature and a new result
 * page lowers nothing.
 */
package com.melnedor.battery.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.apps.adapter.AppListAdapter
import com.common.util.PrefsHelper
import com.devicekit.battery.BatteryStatus
import com.jf.powersave.almighty.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CoolingTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Registers a launcher entry with the package manager shadow so the cool screen's app query
     * returns it. Calling twice with one package adds a second entry for it.
     */
    private fun addLauncherApp(pkg: String, name: String) {
        val info = ResolveInfo()
        info.activityInfo = ActivityInfo().apply {
            packageName = pkg
            this.name = name
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        }
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info)
    }

    private fun cool() = Robolectric.buildActivity(CoolActivity::class.java).setup().get()

    /**
     * Defaults to the intent the animation sends, carrying from_statu 10; passing another intent
     * tests the page's other use.
     */
    private fun result(intent: Intent = Intent(RuntimeEnvironment.getApplication(), CoolingResultActivity::class.java).putExtra("from_statu", 10)) =
        Robolectric.buildActivity(CoolingResultActivity::class.java, intent).setup().get()

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun coolingShowsTemperatureAndAppsThenAnimatesAndReportsTheDrop() {
        // 42.8 is shown as 42, so the number is cut rather than rounded.
        BatteryStatus.getInstance().updateTemperature(42.8f)
        addLauncherApp("com.example.game", "com.example.game.Main")
        addLauncherApp("com.example.game", "com.example.game.Second")
        addLauncherApp("com.example.map", "com.example.map.Main")
        val activity = cool()
        assertEquals("42", text(activity, R.id.tv_number))
        assertEquals("手机温度过高", text(activity, R.id.tv_tem_tip))
        val list = activity.findViewById<RecyclerView>(R.id.app_list)
        val adapter = list.adapter as AppListAdapter
        // One item per app, however many launcher entries it has.
        assertEquals(3, adapter.itemCount)
        assertEquals("3个运行中的软件发热", text(activity, R.id.tv_app_number))
        // Items start selected. Tapping the second one clears it both in the data and on its check
        // view, leaving the first still selected.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(adapter.getData()[1].isSelect)
        assertFalse(list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(R.id.iv_app_select).isSelected)
        assertTrue(adapter.getData()[0].isSelect)

        // Commit starts the animation screen and closes the cool screen.
        activity.findViewById<TextView>(R.id.tv_commit).performClick()
        val toAnimation = shadowOf(activity).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, toAnimation.component?.className)
        assertTrue(activity.isFinishing)

        val animation = Robolectric.buildActivity(SplashActivity::class.java, toAnimation).setup().get()
        assertEquals("手机降温中", text(animation, R.id.tv_title))
        // Back during the animation is ignored. Nothing has happened at 2.9 s, and by 3.1 s the
        // result page has been started with from_statu carried over.
        animation.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertFalse(animation.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val toResult = shadowOf(animation).nextStartedActivity
        assertEquals(10, toResult.getIntExtra("from_statu", 0))
        assertTrue(animation.isFinishing)

        val done = result(toResult)
        assertEquals("降温结果", text(done, R.id.tv_common_title))
        val drop = 42.8f - BatteryStatus.getInstance().currentTemperature()
        // From 42.8 the result page takes 4 to 5 degrees off, and the text shows the rounded drop.
        assertTrue(Math.round(drop) in 4..5)
        assertEquals("成功降温了${Math.round(drop)}°C", text(done, R.id.tv_finish_context))
        assertEquals("降温后等待60s效果将达到最佳哦！", text(done, R.id.tv_style_ok))
    }

    @Test
    fun aCoolingHoldsForThirtyMinutesAndTheDropFollowsTheTemperatureBand() {
        // At 35 °C with a cooling 29 minutes ago, the screen is inside the 30-minute window. It
        // reports normal, and the result page leaves the temperature as it was.
        BatteryStatus.getInstance().updateTemperature(35f)
        PrefsHelper.put("guide_cool_time", Date().time - 29 * 60_000L)
        assertEquals("手机温度正常", text(cool(), R.id.tv_tem_tip))
        val held = result()
        assertEquals("降温已完成", text(held, R.id.tv_finish_context))
        assertEquals("暂无优化项目，稍后再来吧", text(held, R.id.tv_style_ok))
        assertEquals(35f, BatteryStatus.getInstance().currentTemperature())

        // 31 minutes ago is outside the window, so 35 °C reads as too hot and the result page
        // takes 1 to 2 degrees off.
        PrefsHelper.put("guide_cool_time", Date().time - 31 * 60_000L)
        assertEquals("手机温度过高", text(cool(), R.id.tv_tem_tip))
        result()
        assertTrue(BatteryStatus.getInstance().currentTemperature() in 33f..34f)
        // The cooling just applied starts a new window.
        assertEquals("手机温度正常", text(cool(), R.id.tv_tem_tip))

        // With the time cleared and the temperature at 29 °C, the drop shown is 0.
        PrefsHelper.put("guide_cool_time", 0L)
        BatteryStatus.getInstance().updateTemperature(29f)
        assertEquals("成功降温了0°C", text(result(), R.id.tv_finish_context))

        // Opened for anything but cooling, the page keeps its own texts and stores no time.
        PrefsHelper.put("guide_cool_time", 0L)
        // This intent has no from_statu extra.
        val other = result(Intent(RuntimeEnvironment.getApplication(), CoolingResultActivity::class.java))
        assertEquals("优化已完成", text(other, R.id.tv_finish_context))
        assertEquals(0L, PrefsHelper.getLong("guide_cool_time"))
    }
}
