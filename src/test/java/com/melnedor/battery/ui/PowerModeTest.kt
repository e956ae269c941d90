/*
 * Covers the power mode screen, its custom mode screen and the optimise run, checking the system
 * settings they write and the flags they store in PrefsHelper. Writing system settings needs the
 * WRITE_SETTINGS grant, which setCanWrite toggles in AppOps. Without the grant, each mode tap goes
 * through a permission dialog first. Taps go through click(), which idles the main looper for a
 * second after the click so dialogs and posted work settle before the next step. The optimise test
 * swaps RxJava's computation scheduler for a TestScheduler, and tearDown resets the plugins so
 * later tests get the real schedulers.
 */
package com.melnedor.battery.ui

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import android.os.Process
import android.os.Vibrator
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.common.util.PrefsHelper
import com.jf.powersave.almighty.R
import com.widget.dialog.ModeSelectDialog
import com.widget.dialog.PermissionDialog
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PowerModeTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        stopKoin()
    }

    /** The write-settings grant lives in AppOps (Settings.System.canWrite reads it). */
    private fun setCanWrite(allowed: Boolean) {
        // Uses the process uid and the package of the app under test, the pair whose AppOps mode
        // Settings.System.canWrite reads.
        shadowOf(context.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.packageName,
            if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED
        )
    }

    /**
     * Flips the GPS provider on the activity's LocationManager, the service the screens read.
     */
    private fun setGps(activity: Context, on: Boolean) = shadowOf(activity.getSystemService(LocationManager::class.java))
        .setProviderEnabled(LocationManager.GPS_PROVIDER, on)

    /**
     * Reads a system setting, or −1 when it was never written.
     */
    private fun system(name: String) = Settings.System.getInt(context.contentResolver, name, -1)

    private fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Clicks inside the dialog shown most recently.
     */
    private fun dialogClick(id: Int) = click(ShadowDialog.getLatestDialog().findViewById<View>(id))

    @Test
    fun modesApplyThroughTheDialogAndMarkTheChosenMode() {
        setCanWrite(true)
        val activity = Robolectric.buildActivity(PowerModeActivity::class.java).setup().get()
        setGps(activity, true)
        // With the grant, tapping mode 4 opens the mode dialog titled with the mode's name.
        click(activity.findViewById(R.id.ll_mode4))
        assertTrue(ShadowDialog.getLatestDialog() is ModeSelectDialog)
        assertEquals("超级省电", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_mode_title).text)
        // Confirming mode 4 sets manual brightness at 63, turns auto-rotate off and stores light
        // level 0.
        dialogClick(R.id.tv_mode_confirm)
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, system(Settings.System.SCREEN_BRIGHTNESS_MODE))
        assertEquals(63, system(Settings.System.SCREEN_BRIGHTNESS))
        assertEquals(0, system(Settings.System.ACCELEROMETER_ROTATION))
        assertEquals(0, PrefsHelper.getInt("light_level"))
        // GPS is on, so its settings screen opens for the user to turn it off.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // Only the chosen mode's mark is selected.
        val marks = listOf(R.id.image_mode1, R.id.image_mode2, R.id.image_mode3, R.id.image_mode4)
        assertEquals(listOf(false, false, false, true), marks.map { activity.findViewById<View>(it).isSelected })

        // Mode 2 keeps touch vibration and turns brightness to automatic.
        click(activity.findViewById(R.id.ll_mode2))
        dialogClick(R.id.tv_mode_confirm)
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, system(Settings.System.SCREEN_BRIGHTNESS_MODE))
        assertTrue(PrefsHelper.getBoolean("shock"))
        assertEquals(listOf(false, true, false, false), marks.map { activity.findViewById<View>(it).isSelected })

        // Cancelling the dialog applies nothing.
        click(activity.findViewById(R.id.ll_mode3))
        dialogClick(R.id.tv_mode_cancel)
        // mode_type keeps 2 from the last confirmed mode.
        assertEquals(2, PrefsHelper.getInt("mode_type"))

        // Mode 1 opens the custom screen, and coming back from it marks mode 1.
        click(activity.findViewById(R.id.ll_mode1))
        // Mode 1 is started for a result. Any result, even code 0 with no data, marks mode 1.
        val custom = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PowerModeCustomActivity::class.java.name, custom.intent.component?.className)
        shadowOf(activity).receiveResult(custom.intent, 0, null)
        assertEquals(listOf(true, false, false, false), marks.map { activity.findViewById<View>(it).isSelected })

        // The marks come back from the stored mode on a new visit.
        val again = Robolectric.buildActivity(PowerModeActivity::class.java).setup().get()
        assertTrue(again.findViewById<View>(R.id.image_mode1).isSelected)
    }

    @Test
    fun withoutTheGrantTheDialogAsksAndARefusalIsRemembered() {
        // Without the grant, every mode tap shows the permission dialog instead of the mode
        // dialog.
        setCanWrite(false)
        val activity = Robolectric.buildActivity(PowerModeActivity::class.java).setup().get()
        click(activity.findViewById(R.id.ll_mode3))
        assertTrue(ShadowDialog.getLatestDialog() is PermissionDialog)
        // 去开启 opens the system screen for this package; returning without the grant only toasts.
        dialogClick(R.id.tv_permission_confirm)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.action)
        // The request is for this package only, through a package: URI.
        assertEquals("package:" + context.packageName, request.intent.dataString)
        shadowOf(activity).receiveResult(request.intent, 0, null)
        assertEquals("此功能需要开启权限才可使用", ShadowToast.getTextOfLatestToast())

        // Returning with the grant runs the tapped mode's step: its dialog opens.
        click(activity.findViewById(R.id.ll_mode3))
        dialogClick(R.id.tv_permission_confirm)
        // The grant is given while the settings screen is open, so the check on return passes.
        setCanWrite(true)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, 0, null)
        assertTrue(ShadowDialog.getLatestDialog() is ModeSelectDialog)
        dialogClick(R.id.tv_mode_cancel)

        // 取消 is remembered: later taps only toast, with no dialog and no settings screen.
        setCanWrite(false)
        click(activity.findViewById(R.id.ll_mode2))
        val asked = ShadowDialog.getLatestDialog()
        dialogClick(R.id.tv_permission_cancel)
        // Drops any starts left from before, so the null check below covers only the mode 4 tap.
        shadowOf(activity).clearNextStartedActivities()
        click(activity.findViewById(R.id.ll_mode4))
        // The refusal is stored, so the latest dialog is still the one just cancelled.
        assertTrue(asked === ShadowDialog.getLatestDialog())
        assertEquals("请到设置-应用-权限管理中开启修改系统设置权限", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        // No mode was ever confirmed in this test, so nothing was stored.
        assertNull(PrefsHelper.get("mode_type"))
    }

    @Test
    fun customModeStoresAndAppliesEachSwitch() {
        setCanWrite(true)
        val activity = Robolectric.buildActivity(PowerModeCustomActivity::class.java).setup().get()
        val seekBar = activity.findViewById<SeekBar>(R.id.seekbar)
        // No stored level reads as level 0, shown at the top of its band.
        assertEquals(63, seekBar.progress)
        // 130 is written to the system as is and stored as level 2.
        seekBar.progress = 130
        assertEquals(130, system(Settings.System.SCREEN_BRIGHTNESS))
        assertEquals(2, PrefsHelper.getInt("light_level"))
        // Level 3 reopens at the top of its band, still manual.
        seekBar.progress = 230
        // Setting 230 stores level 3, and a fresh screen shows 254 for that level, the top of its
        // band.
        assertEquals(254, Robolectric.buildActivity(PowerModeCustomActivity::class.java).setup().get().findViewById<SeekBar>(R.id.seekbar).progress)
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, system(Settings.System.SCREEN_BRIGHTNESS_MODE))
        assertEquals(3, PrefsHelper.getInt("light_level"))
        // 255 switches brightness to automatic and stores level 4.
        seekBar.progress = 255
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, system(Settings.System.SCREEN_BRIGHTNESS_MODE))
        assertEquals(4, PrefsHelper.getInt("light_level"))

        // The vibration switch stores shock and vibrates for 1500 ms.
        click(activity.findViewById(R.id.iv_check_2))
        assertTrue(PrefsHelper.getBoolean("shock"))
        assertEquals(1500L, shadowOf(activity.getSystemService(Vibrator::class.java)).milliseconds)
        // Auto-rotate toggles the system setting on each tap, so two taps leave it at 0.
        click(activity.findViewById(R.id.iv_check_5))
        assertEquals(1, system(Settings.System.ACCELEROMETER_ROTATION))
        click(activity.findViewById(R.id.iv_check_5))
        assertEquals(0, system(Settings.System.ACCELEROMETER_ROTATION))
        click(activity.findViewById(R.id.iv_check_3))
        click(activity.findViewById(R.id.iv_check_4))
        assertTrue(PrefsHelper.getBoolean("synchro") && PrefsHelper.getBoolean("bluetooth"))

        // GPS: the location settings screen opens, and its state is read on return.
        click(activity.findViewById(R.id.iv_check_6))
        val gps = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, gps.intent.action)
        setGps(activity, true)
        shadowOf(activity).receiveResult(gps.intent, 0, null)
        assertTrue(activity.findViewById<View>(R.id.iv_check_6).isSelected)

        // A fresh screen rebuilds every control from what was stored: brightness 255, and every
        // switch on except rotation, which was tapped twice.
        val again = Robolectric.buildActivity(PowerModeCustomActivity::class.java).setup().get()
        assertEquals(255, again.findViewById<SeekBar>(R.id.seekbar).progress)
        val switches = listOf(R.id.iv_check_2, R.id.iv_check_3, R.id.iv_check_4, R.id.iv_check_5, R.id.iv_check_6)
        assertEquals(listOf(true, true, true, false, true), switches.map { again.findViewById<View>(it).isSelected })
    }

    @Test
    fun optimiseRunsSevenTimedStepsThenTheFinishLinksOpen() {
        setCanWrite(true)
        // With the TestScheduler in place of the computation scheduler, the run's timers move only
        // when advance() moves them.
        val scheduler = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
        val controller = Robolectric.buildActivity(BatteryOptimizeActivity::class.java).setup()
        val activity = controller.get()
        val content = activity.findViewById<TextView>(R.id.tv_content)
        fun advance(ms: Long) {
            scheduler.advanceTimeBy(ms, TimeUnit.MILLISECONDS)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // advance(0) fires the first step at once, setting the screen timeout to 15000 ms.
        advance(0)
        assertEquals("调节息屏时间中…", content.text)
        assertEquals(15000, system(Settings.System.SCREEN_OFF_TIMEOUT))
        // Steps follow 800 ms apart, and the second sets brightness to 63.
        advance(800)
        assertEquals(63, system(Settings.System.SCREEN_BRIGHTNESS))
        // Back cannot leave the run.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        // At 4000 ms the sixth step is showing and nothing has opened. At 4800 ms, the seventh
        // tick, the finish screen opens and the run closes.
        advance(3200)
        assertEquals("关闭蓝牙中…", content.text)
        assertNull(shadowOf(activity).nextStartedActivity)
        advance(800)
        assertEquals(OptFinishActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
        // The run leaves rotation off and clears the synchro, shock and bluetooth flags.
        assertEquals(0, system(Settings.System.ACCELEROMETER_ROTATION))
        assertFalse(PrefsHelper.getBoolean("synchro") || PrefsHelper.getBoolean("shock") || PrefsHelper.getBoolean("bluetooth"))

        // Each finish link is checked on its own fresh screen, since a tap also closes the screen.
        for ((id, target) in listOf(R.id.tv_history to ChargingHistoryActivity::class.java, R.id.tv_detail to DeviceInfoActivity::class.java)) {
            val finish = Robolectric.buildActivity(OptFinishActivity::class.java).setup().get()
            click(finish.findViewById(id))
            assertEquals(target.name, shadowOf(finish).nextStartedActivity.component?.className)
            assertTrue(finish.isFinishing)
        }
    }
}
