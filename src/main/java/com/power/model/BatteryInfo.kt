package com.power.model

/**
 * One battery reading from the ACTION_BATTERY_CHANGED broadcast: percent charged, health
 * (BatteryManager.BATTERY_HEALTH_*), voltage text such as "3.85V", temperature in °C and the
 * battery technology.
 */
data class BatteryInfo(
    val percent: Int,
    val batteryHealth: Int,
    val batteryVoltage: String,
    val batteryTem: Float,
    val technology: String?
)
