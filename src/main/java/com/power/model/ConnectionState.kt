package com.power.model

/** Whether a charger is plugged in, from the ACTION_BATTERY_CHANGED broadcast. */
data class ConnectionState(val isConnected: Boolean)
