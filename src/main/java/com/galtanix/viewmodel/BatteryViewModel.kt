/*
 * The receiver is tied to batteryInfo's active state, so registration follows its observers.
 * connectionState has no hook of its own and changes only while batteryInfo is observed.
 */
package com.galtanix.viewmodel

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.power.model.BatteryInfo
import com.power.model.ConnectionState

/**
 * Battery readings for the battery screens. While a screen observes batteryInfo, the sticky
 * ACTION_BATTERY_CHANGED broadcast gives the first reading and each later broadcast a new one, as
 * on a device, where the sticky broadcast reaches a receiver after the screen has started. Each
 * reading sets batteryInfo first, then connectionState.
 */
class BatteryViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * onActive and onInactive alternate, so each registration is matched by one unregister.
     * receiver is set during construction, before either callback can run.
     */
    private val battery = object : MutableLiveData<BatteryInfo>() {
        override fun onActive() {
            application.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        }

        override fun onInactive() {
            application.unregisterReceiver(receiver)
        }
    }
    private val connection = MutableLiveData<ConnectionState>()

    val batteryInfo: LiveData<BatteryInfo> get() = battery

    val connectionState: LiveData<ConnectionState> get() = connection

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            update(intent)
        }
    }

    private fun update(intent: Intent) {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        // Scale defaults to 100, so when the scale is missing, level is used as the percent.
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        // Voltage comes in millivolts and temperature in tenths of a degree.
        val voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)
        val temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
        // Level becomes a percent through integer division, so level 45 of scale 50 gives 90. 4200
        // mV shows as "4.2V", and 312 tenths as 31.2.
        battery.value = BatteryInfo(
            level * 100 / scale,
            intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN),
            "${voltage / 1000f}V",
            temperature / 10f,
            intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY)
        )
        // Any non-zero plug type, whether AC, USB or wireless, counts as connected.
        connection.value = ConnectionState(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0)
    }
}
