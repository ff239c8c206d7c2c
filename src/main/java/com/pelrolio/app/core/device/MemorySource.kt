/*
 * Queries ActivityManager for RAM on each read() call and returns a MemoryState with a derived
 * used amount and fraction.
 */
package com.pelrolio.app.core.device

import android.app.ActivityManager
import android.content.Context

/** Reads total/available/low-memory state from ActivityManager. */
class MemorySource(private val context: Context) {

    fun read(): MemoryState {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val info = ActivityManager.MemoryInfo()
        am.getMemoryInfo(info)
        val total = info.totalMem
        val available = info.availMem
        // Clamped so an available figure above total never gives negative usage; e.g. 8 GB total
        // and 3 GB available give 5 GB used.
        val used = (total - available).coerceAtLeast(0L)
        // A zero total gives 0 instead of dividing by zero; 5/8 gives 0.625, which
        // DeviceFormatters.percent shows as "63%".
        val fraction = if (total > 0) used.toFloat() / total.toFloat() else 0f
        return MemoryState(
            totalBytes = total,
            availableBytes = available,
            usedBytes = used,
            usedFraction = fraction,
            lowMemory = info.lowMemory
        )
    }
}
