/*
 * Runs a timed battery-optimization sequence that changes screen settings and records option
 * states, then moves to OptFinishActivity. initData starts an RxJava interval whose ticks 0 to 6
 * reach handleTick on the main thread, and each tick runs one step. The last tick navigates away.
 * The back key is swallowed throughout so the sequence cannot be left midway, and release disposes
 * the timer.
 */
package com.melnedor.battery.ui

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import com.melnedor.app.base.BaseActivity
import com.common.util.PrefsHelper
import com.gyf.immersionbar.ImmersionBar
import com.jf.powersave.almighty.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.sj_activity_optimize_battery.*
import io.reactivex.Observable

class BatteryOptimizeActivity : BaseActivity() {
    /**
     * Kept so release can stop the interval, since otherwise ticks could keep touching views and
     * settings after the activity is gone.
     */
    private var timerDisposable: Disposable? = null

    override fun getLayoutId() = R.layout.sj_activity_optimize_battery

    override fun initViews() {}

    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this).statusBarDarkFont(false)
                .init()
    }

    override fun release() {
        timerDisposable?.dispose()
    }

    /**
     * With intervalRange(0, 7, 0, 800) the first tick fires at once and step 6 at 4800 ms, and
     * ticks move to the main thread because handleTick updates views.
     */
    override fun initData(savedInstanceState: Bundle?) {
        PrefsHelper.put("isFirst1",true)
        // 每800毫秒执行一步优化，共7步
        timerDisposable = Observable.intervalRange(0, 7, 0, 800, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(object : Consumer<Long> {
                    override fun accept(t: Long) {
                        handleTick(t)
                    }
                })
                .subscribe()
    }
    

    private fun handleTick(step: Long) {
        Log.e("123:", "==" + step)
        when (step) {
            0L -> {
                tv_content.text = "调节息屏时间中…"
                // 15000 ms sets a 15-second screen-off timeout, and writing system settings needs
                // the WRITE_SETTINGS grant, without which putInt throws SecurityException.
                Settings.System.putInt(contentResolver,
                        Settings.System.SCREEN_OFF_TIMEOUT,
                        15000)
            }
            1L -> {
                tv_content.text = "调节亮度模式中…"
                // Brightness mode must be manual for the fixed level to take effect. 63 on the
                // 0–255 scale is about a quarter brightness.
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) // 手动
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 63)
                PrefsHelper.put("light_level", 0)
            }
            2L -> {
                tv_content.text = "关闭屏幕旋转中…"
                Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) // 关闭旋转
                PrefsHelper.put("screen_rotation", false)
            }
            3L -> {
                tv_content.text = "关闭自动同步中…"
                // Steps 3 to 5 only record the option as off in preferences and change no system
                // setting here.
                PrefsHelper.put("synchro", false)
            }
            4L -> {
                tv_content.text = "关闭触控震动中…"
                PrefsHelper.put("shock", false)
            }
            5L -> {
                tv_content.text = "关闭蓝牙中…"
                PrefsHelper.put("bluetooth", false)
            }
            6L -> navigateToNext()
        }
    }

    private fun navigateToNext() {
        // Returns early when the activity is already finishing, so a second call cannot launch
        // another finish screen.
        if (isFinishing) {
            return
        }
        startActivity(Intent(this, OptFinishActivity::class.java))



        finish()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Consumes every back key event, down and up, so back never reaches onBackPressed, while
        // all other keys pass through.
        return if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    override fun onBackPressed() {
        // 忽略返回键
    }
}
