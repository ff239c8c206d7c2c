package com.pelrolio.app.core.device

/**
 * A point-in-time picture of the device, captured on demand. Values the OS
 * does not expose to an app stay absent via null.
 */
data class DeviceSnapshot(
    val manufacturer: String,
    val model: String,
    val androidRelease: String,
    val sdkInt: Int,
    val battery: BatteryState,
    val storage: StorageState,
    val memory: MemoryState,
    val network: NetworkState,
    val apps: List<AppEntry>,
    val capturedAtMillis: Long
) {
    /**
     * Counts only the entries in apps, which may be fewer than every installed package.
     */
    val installedAppCount: Int get() = apps.size
}
