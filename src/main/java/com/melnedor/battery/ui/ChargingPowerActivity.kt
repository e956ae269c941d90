/*
 * Shows a charging screen driven by a battery view model. A disconnected charger state sets result
 * 401 and closes the screen. Each battery update refreshes the percent text, the gauge and the
 * level icon, and shows an estimated time to full charge that formatTime builds and that is then
 * styled with size spans. Leaving by the back icon, the back key or disconnection all set result
 * 401.
 */
package com.melnedor.battery.ui

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.melnedor.app.base.BaseActivity
import com.galtanix.viewmodel.BatteryViewModel
import com.common.util.Analytics
import com.common.util.PrefsHelper
import com.common.util.StatusBarHelper
import com.jf.powersave.almighty.R
import com.power.model.BatteryInfo
import com.power.model.ConnectionState
import com.recorder.power.PowerRecorder
import kotlinx.android.synthetic.main.sj_activity_charging_power.*

class ChargingPowerActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.sj_activity_charging_power
    }

    override fun initData(savedInstanceState: Bundle?) {
        PrefsHelper.put("isFirst1", true)
        iv_back.setOnClickListener {
            setResult(401, Intent())
            finish()
        }
        StatusBarHelper.fitTitleBar(this, rl_battery)
        val count = PrefsHelper.getInt("open_power_charging_count")
        // Read then written back plus one; the first stored value depends on what getInt returns
        // for a missing key.
        PrefsHelper.put("open_power_charging_count", count + 1)
        val model = ViewModelProviders.of(this).get(BatteryViewModel::class.java)
        model.connectionState.observe(this,
            Observer<ConnectionState> { state ->
                if (!state.isConnected) {
                    setResult(401, Intent())
                    finish()
                }
            })
        model.batteryInfo.observe(this, Observer<BatteryInfo> {
            val value = it.percent
            tv_electricity.text="${it.percent }%"
            main_wp.value = it.percent.toFloat()
            main_wp.maxValue = 100f
            // Icon buckets are 0–4, 5–20, 21–50, 51–95 and 96 upward; a negative percent matches
            // no branch and keeps the previous icon.
            when (value) {
                in 0..4 -> iv_electricity.setImageResource(R.mipmap.ic_battery)
                in 5..20 -> iv_electricity.setImageResource(R.mipmap.ic_battery_one)
                in 21..50 -> iv_electricity.setImageResource(R.mipmap.ic_battery_two)
                in 51..95 -> iv_electricity.setImageResource(R.mipmap.ic_battery_three)
                in 96..Int.MAX_VALUE -> iv_electricity.setImageResource(R.mipmap.ic_battery_four)
            }
            if (value != 100) {
                // Assumes ten minutes per missing percent, in hours: at 40% this is 600/60 = 10.0,
                // at 97% it is 30/60 = 0.5.
                val time: Float = ((100 - value) * 10).toFloat() / 60
                val text = formatTime(time, 0)
                val spannable =
                    SpannableString(text)
                // The spans shrink the hour and minute unit labels to 14 dp; each end index is one
                // past the label's second character, so these lookups rely on formatTime's exact
                // wording.
                val sizeSpan = AbsoluteSizeSpan(14, true)
                spannable.setSpan(
                    sizeSpan,
                    text.indexOf("小"),
                    text.indexOf("时") + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                val sizeSpan2 = AbsoluteSizeSpan(14, true)
                spannable.setSpan(
                    sizeSpan2,
                    text.indexOf("分"),
                    text.indexOf("钟") + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                tv_available_time.text=spannable
                tv_available_time.visibility = View.VISIBLE
                tv_tip.text="充电预估"
            } else {
                // At exactly 100 the estimate is hidden and only the full-charge tip remains.
                tv_available_time.visibility = View.GONE
                tv_tip.text="已充满"
            }
            // Every update is logged with the current wall-clock time and percent.
            Analytics.record(System.currentTimeMillis(), it.percent)
        })

    }

    // 绘制时间详情
    private fun formatTime(time: Float, type: Int): String {
        // Hours are truncated and the leftover fraction becomes minutes, so 0.5 gives 0 hours 30
        // minutes and 10.0 gives 10 hours 0 minutes.
        val hour = time.toInt()
        val min = ((time - hour) * 60).toInt()
        // Only type 1 stores the raw hours in PowerRecorder; this screen always passes 0.
        if (type == 1) {
            PowerRecorder.getInstance().hours = time
        }
        return "${Math.abs(hour)}小时${Math.abs(min)}分钟" //计算剩余时间
    }

    override fun onBackPressed() {
        // The result is set before finishing so the caller receives 401.
        setResult(401, Intent())
        this.finish()
        super.onBackPressed()
    }
}
