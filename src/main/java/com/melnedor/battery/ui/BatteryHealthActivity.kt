/*
 * Shows a battery health screen fed by two LiveData streams of a BatteryViewModel. The connection
 * observer sets isCharging and rewrites the percent and mode labels from the stored percent. The
 * battery-info observer updates that percent and refreshes health, header background, charge
 * count, voltage, temperature and current. Both observers are bound to this activity's lifecycle
 * and share only the two fields below.
 */
package com.melnedor.battery.ui

import android.content.Context
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.melnedor.app.base.BaseActivity
import com.galtanix.viewmodel.BatteryViewModel
import com.common.util.PrefsHelper
import com.common.util.StatusBarHelper
import com.jf.powersave.almighty.R
import com.power.model.ConnectionState
import kotlinx.android.synthetic.main.sj_activity_battery_healthy.*
import org.jetbrains.anko.backgroundResource

/**
 * 电池健康页
 */
class BatteryHealthActivity : BaseActivity() {
    private var isCharging = false
    /**
     * Starts at -1, which no real reading has, so the first battery-info emission always passes
     * the change check and fills the views.
     */
    private var percent = -1
    override fun getLayoutId(): Int = R.layout.sj_activity_battery_healthy

    override fun initViews() {}

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarHelper.fitTitleBar(this, ll_health)
        StatusBarHelper.setLightMode(this)
        val viewModel = ViewModelProviders.of(this).get(BatteryViewModel::class.java)
        // Fires on each connection-state change, and the text uses the last percent stored by the
        // battery-info observer.
        val connectionStateObserver = Observer<ConnectionState> { connectionState ->
            isCharging = connectionState!!.isConnected
            if (isCharging) {
                tv_percent.text = "正在充电：" + percent + "%"
                tv_charging_way.text = "充电中"
            } else {
                tv_percent.text = "正在放电：" + percent + "%"
                tv_charging_way.text = "放电中"
            }
        }
        viewModel.connectionState.observe(this, connectionStateObserver)
        viewModel.batteryInfo.observe(this, Observer {
            it!!.let {
                // An emission that repeats the same percent is skipped entirely, so voltage,
                // temperature and current also refresh only when the percent changes.
                if (percent != it.percent) {
                    percent = it.percent
                    // GOOD and COLD keep the normal header image, and every other health code,
                    // unknown included, gets the red one.
                    if (it.batteryHealth == BatteryManager.BATTERY_HEALTH_GOOD) {
                        tv_health.text = "优秀"
                        tv_healthy_state.text = "优秀"
                        ll_health.backgroundResource = R.mipmap.healthy_bg_top
                    } else if (it.batteryHealth == BatteryManager.BATTERY_HEALTH_COLD){
                        tv_health.text = "良好"
                        tv_healthy_state.text = "良好"
                        ll_health.backgroundResource = R.mipmap.healthy_bg_top
                    } else {
                        tv_health.text = "较差"
                        tv_healthy_state.text = "较差"
                        ll_health.backgroundResource = R.mipmap.healthy_bg_top_red
                    }
                    tv_charging_count.text = "${PrefsHelper.getInt("open_power_charging_count")}次"//充电次数
                    tv_voltage.text = it.batteryVoltage
                    tv_temp.text = "${it.batteryTem}°C"
                    val batteryManager = getSystemService(Context.BATTERY_SERVICE) as BatteryManager?
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // CURRENT_NOW is in microamperes and its sign follows the direction of
                        // current, so dividing by 1000 truncates toward zero and abs drops the
                        // sign: -1234567 becomes 1234mA.
                        val current = batteryManager!!.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)
                        tv_electricity.text = "${Math.abs(current / 1000)}mA"
                    }
                }
            }
        })

        iv_back.setOnClickListener({ finish() })
    }
}
