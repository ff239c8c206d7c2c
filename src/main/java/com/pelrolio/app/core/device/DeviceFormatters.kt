package com.pelrolio.app.core.device

import java.util.Locale
import kotlin.math.roundToInt

/**
 * Locale-stable formatters for device facts. Numbers and units are always
 * rendered with [Locale.US].
 */
object DeviceFormatters {

    /**
     * Units step by 1024, so "MB" and "GB" here are binary multiples. For example, 5,368,709,120
     * bytes is 5,242,880 KB, then 5120 MB, then 5.0 GB.
     */
    private const val KB = 1024.0

    /** "12.4 GB", "512 MB", "980 KB" for a byte count. */
    fun bytes(value: Long): String {
        // Zero and negative counts both return the same placeholder, so callers never get a
        // negative size.
        if (value <= 0) return "0 B"
        val kb = value / KB
        if (kb < KB) return String.format(Locale.US, "%.0f KB", kb)
        val mb = kb / KB
        if (mb < KB) return String.format(Locale.US, "%.0f MB", mb)
        val gb = mb / KB
        if (gb < KB) return String.format(Locale.US, "%.1f GB", gb)
        val tb = gb / KB
        return String.format(Locale.US, "%.2f TB", tb)
    }

    /** A 0..1 fraction as a whole-number percentage: "63%". */
    fun percent(fraction: Float): String {
        // The NaN check comes first because coerceIn passes NaN through and roundToInt throws on
        // NaN.
        val clamped = if (fraction.isNaN()) 0f else fraction.coerceIn(0f, 1f)
        // For example, 0.634 becomes 63.4, which rounds to 63 and prints as "63%".
        return String.format(Locale.US, "%d%%", (clamped * 100).roundToInt())
    }

    /** A battery percentage (0..100) or a dash when unavailable. */
    fun batteryPercent(percent: Int?): String =
        if (percent == null) "—" else "$percent%"

    /** Temperature in °C to one decimal, or a dash when unavailable. */
    fun temperature(celsius: Float?): String =
        if (celsius == null) "—" else String.format(Locale.US, "%.1f °C", celsius)

    /** A link bandwidth in kbps as "75.0 Mbps" / "384 kbps", or a dash. */
    fun bandwidth(kbps: Int?): String {
        // Zero and negative readings count as unknown, the same as null.
        if (kbps == null || kbps <= 0) return "—"
        return if (kbps < 1000) "$kbps kbps" else {
            // Uses decimal 1000, not 1024. For example, 75000 kbps becomes "75.0 Mbps".
            val mbps = kbps / 1000.0
            String.format(Locale.US, "%.1f Mbps", mbps)
        }
    }

    /** Connection summary derived from a network snapshot. */
    fun networkLabel(state: NetworkState): String =
        if (!state.connected) "غير متصل" else state.transport
}
