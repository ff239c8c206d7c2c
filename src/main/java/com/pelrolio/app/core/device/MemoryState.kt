package com.pelrolio.app.core.device

/**
 * Device RAM from ActivityManager.MemoryInfo.
 * [usedFraction] is computed against [totalBytes].
 */
data class MemoryState(
    val totalBytes: Long,
    val availableBytes: Long,
    val usedBytes: Long,
    val usedFraction: Float,
    val lowMemory: Boolean
)
