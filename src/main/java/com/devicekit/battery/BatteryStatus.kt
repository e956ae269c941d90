/*
 * One instance, reached through getInstance, holds the value for every screen.
 */
package com.devicekit.battery

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.app.di.App

/**
 * The one holder of the battery temperature (°C) that the cooling screens show: the home screen
 * updates it with each reading and a cooling lowers it. Until the first update it reads the
 * sticky ACTION_BATTERY_CHANGED broadcast (tenths of a degree).
 */
class BatteryStatus private constructor() {

    /**
     * Null until the first update; after that, the stored value always wins over the broadcast.
     */
    private var temperature: Float? = null

    /**
     * A null receiver only reads the last sticky intent. With no intent, 0 is returned; a reading
     * of 345 tenths becomes 34.5.
     */
    fun currentTemperature(): Float = temperature
        ?: (App.CONTEXT.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            ?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0) / 10f

    fun updateTemperature(temperature: Float) {
        this.temperature = temperature
    }

    companion object {
        private val instance = BatteryStatus()

        fun getInstance(): BatteryStatus = instance
    }
}
