/*
 * Shows a cooling result screen. When launched with the extra from_statu equal to 10, it does one
 * of two things. If guide_cool_time in PrefsHelper is less than 30 minutes old, it reports that
 * cooling is already done. Otherwise it picks a random drop, subtracts it from the BatteryStatus
 * temperature and stores the current time. The back button and the back key both finish the
 * activity.
 */
package com.melnedor.battery.ui

import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.melnedor.app.base.BaseActivity
import com.devicekit.battery.BatteryStatus
import com.gyf.immersionbar.ImmersionBar
import com.jf.powersave.almighty.R
import com.common.util.PrefsHelper
import com.common.util.StatusBarHelper
import java.util.Date
import java.util.Random

class CoolingResultActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.sj_activity_activity_finish

    override fun initView(savedInstanceState: Bundle?) {
        val titleBar = findViewById<RelativeLayout>(R.id.rl_com_title)
        StatusBarHelper.fitTitleBar(this, titleBar)
        // The extra defaults to 1 when absent, so only a caller passing 10 gets the result texts
        // set; any other value leaves the layout's own text.
        val fromStatus = intent.getIntExtra("from_statu", 1)
        if(fromStatus==10){
            findViewById<TextView>(R.id.tv_common_title).setText("降温结果")
            // Already cooled within the last 30 minutes
            if(Date().time - PrefsHelper.getLong("guide_cool_time") < 1000 * 60 * 30){
                findViewById<TextView>(R.id.tv_finish_context).setText("降温已完成")
                findViewById<TextView>(R.id.tv_style_ok).setText("暂无优化项目，稍后再来吧")
            }else{
                // The drop stays 0 when the whole-degree temperature is below 30, so the message
                // then reports 0°C and the stored temperature is unchanged.
                var drop = 0
                // toInt truncates, so a reading of 40.9 becomes 40 and takes the 30 to 40 branch.
                val current = BatteryStatus.getInstance().currentTemperature().toInt()
                if(30 <= current && 40 >= current){
                    // nextInt(2) yields 0 or 1, so the drop here is 1 or 2; the branch above 40
                    // gives 4 or 5.
                    drop = Random().nextInt(2) + 1
                }else if(current > 40){
                    drop = Random().nextInt(2) + 4
                }
                // Lower the stored temperature by the random amount shown to the user
                BatteryStatus.getInstance().updateTemperature(BatteryStatus.getInstance().currentTemperature() - drop)
                findViewById<TextView>(R.id.tv_finish_context).setText("成功降温了${drop}°C")
                findViewById<TextView>(R.id.tv_style_ok).setText("降温后等待60s效果将达到最佳哦！")
                // The time is saved only on this branch, so the 30-minute window counts from the
                // last time a drop was applied, not from a later visit that only showed the done
                // text.
                PrefsHelper.put("guide_cool_time",System.currentTimeMillis())
            }
        }
        findViewById<ImageView>(R.id.iv_com_back).setOnClickListener { finish() }
    }

    override fun initData() {

    }

    /**
     * Every back key event, both press and release, is consumed and finishes the activity directly
     * instead of reaching the default back handling.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Applies the base immersion setup first, then sets light status bar text on top of it.
     */
    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .init()
    }
}
