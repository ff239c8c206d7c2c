package com.pelrolio.app.core.device

/** Internal storage from StatFs of the data directory. [usedFraction] is against [totalBytes]. */
data class StorageState(
    val totalBytes: Long,
    val freeBytes: Long,
    val usedBytes: Long,
    val usedFraction: Float
)
