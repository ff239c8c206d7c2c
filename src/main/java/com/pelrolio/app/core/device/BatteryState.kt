package com.pelrolio.app.core.device

/** The battery from the sticky ACTION_BATTERY_CHANGED intent; null where it says nothing. */
data class BatteryState(
    val percent: Int?,
    val isCharging: Boolean,
    val statusLabel: String,
    val temperatureC: Float?,
    val health: String?
)
