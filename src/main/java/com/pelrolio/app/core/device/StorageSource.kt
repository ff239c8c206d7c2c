package com.pelrolio.app.core.device

import android.os.Environment
import android.os.StatFs

/** Reads total and free bytes of the data partition. */
class StorageSource {

    fun read(): StorageState {
        val stat = StatFs(Environment.getDataDirectory().path)
        val total = stat.totalBytes
        val free = stat.availableBytes
        // As for RAM: never negative, and 0 when the total is 0.
        val used = (total - free).coerceAtLeast(0L)
        val fraction = if (total > 0) used.toFloat() / total.toFloat() else 0f
        return StorageState(totalBytes = total, freeBytes = free, usedBytes = used, usedFraction = fraction)
    }
}
