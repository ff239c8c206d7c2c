/*
 * Turns the last battery broadcast into a BatteryState whose nullable fields cover whatever the
 * intent lacks, with Arabic labels for status and health. Nothing is cached between calls, so a
 * caller gets fresh values by calling read again.
 */
package com.pelrolio.app.core.device

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

/** Reads the sticky ACTION_BATTERY_CHANGED intent; registering a null receiver needs no permission. */
class BatterySource(private val context: Context) {

    fun read(): BatteryState {
        // Returns the sticky intent without subscribing; it is null if none has been broadcast,
        // which leaves every field at its fallback.
        val intent: Intent? = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        // For example, level 57 of scale 100 gives 57.
        val percent = if (level >= 0 && scale > 0) level * 100 / scale else null
        // -1 matches no status constant, so a missing extra yields isCharging false and the
        // unknown label.
        val status = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        // The extra is in tenths of a degree: 312 is 31.2 °C.
        val temperature = intent?.takeIf { it.hasExtra(BatteryManager.EXTRA_TEMPERATURE) }
            ?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)?.div(10f)
        return BatteryState(
            percent = percent,
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL,
            statusLabel = when (status) {
                // These labels are shown on screen exactly as written, and the tests match them
                // literally.
                BatteryManager.BATTERY_STATUS_CHARGING -> "يشحن"
                BatteryManager.BATTERY_STATUS_FULL -> "ممتلئة"
                BatteryManager.BATTERY_STATUS_DISCHARGING -> "تُفرّغ"
                BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "لا تشحن"
                else -> "غير معروفة"
            },
            temperatureC = temperature,
            health = when (intent?.getIntExtra(BatteryManager.EXTRA_HEALTH, -1)) {
                // A null intent, a missing extra or any health constant not listed here, such as
                // UNKNOWN, all give null.
                BatteryManager.BATTERY_HEALTH_GOOD -> "جيدة"
                BatteryManager.BATTERY_HEALTH_OVERHEAT -> "ساخنة جدًا"
                BatteryManager.BATTERY_HEALTH_DEAD -> "تالفة"
                BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "جهد زائد"
                BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> "عطل"
                BatteryManager.BATTERY_HEALTH_COLD -> "باردة جدًا"
                else -> null
            }
        )
    }
}
