/*
 * Runs NetworkSource, BatterySource and DeviceFormatters under Robolectric, faking connectivity
 * through the ConnectivityManager shadow. Each call to the network helper replaces the
 * capabilities of the current active network, so read() sees only the transport and capabilities
 * set just before it. The battery test reads with no battery intent available and expects every
 * field to be unknown. The formatter test pins units, decimals, clamping and placeholders with
 * concrete examples.
 */
package com.pelrolio.app.core.device

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class DeviceRulesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Builds a fresh capabilities object holding one transport plus the given capabilities and
     * attaches it to cm.activeNetwork. It replaces, rather than adds to, whatever an earlier call
     * set, so it must run right before NetworkSource.read().
     */
    private fun network(transport: Int, vararg capabilities: Int) {
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(transport)
        capabilities.forEach { shadowOf(caps).addCapability(it) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @Test
    fun networkSourceTellsDisconnectedWifiAndCellularApart() {
        network(NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
        assertEquals(NetworkState(true, "Wi-Fi", false, false, null, null), NetworkSource(context).read())
        // Dropping NOT_METERED and adding VALIDATED turns both the third and the fourth values
        // from false to true.
        network(NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        assertEquals(NetworkState(true, "شبكة الجوال", true, true, null, null), NetworkSource(context).read())
        // With no active network info, read() must report offline, and the fourth value becomes
        // null rather than false.
        shadowOf(cm).setActiveNetworkInfo(null)
        val offline = NetworkSource(context).read()
        assertEquals(NetworkState(false, "غير متصل", false, null, null, null), offline)
        assertEquals("غير متصل", DeviceFormatters.networkLabel(offline))
    }

    @Test
    fun batteryWithoutAnIntentIsUnknown() {
        val battery = BatterySource(context).read()
        assertNull(battery.percent)
        assertNull(battery.temperatureC)
        assertNull(battery.health)
        assertEquals("غير معروفة", battery.statusLabel)
    }

    @Test
    fun formattersFollowTheirRules() {
        // Zero and negative sizes both give "0 B".
        assertEquals("0 B", DeviceFormatters.bytes(0))
        assertEquals("0 B", DeviceFormatters.bytes(-5))
        assertEquals("980 KB", DeviceFormatters.bytes(980L * 1024))
        // The decimals grow with the unit: 512 MB has none, 5,368,709,120 = 5 × 1024³ gives one
        // ("5.0 GB"), and TB gives two.
        assertEquals("512 MB", DeviceFormatters.bytes(512L * 1024 * 1024))
        assertEquals("5.0 GB", DeviceFormatters.bytes(5_368_709_120))
        assertEquals("2.00 TB", DeviceFormatters.bytes(2L * 1024 * 1024 * 1024 * 1024))
        // percent takes a fraction: 0.634 gives 63%, 1.7 is clamped to 100%, and NaN falls back to
        // 0%.
        assertEquals("63%", DeviceFormatters.percent(0.634f))
        assertEquals("100%", DeviceFormatters.percent(1.7f))
        assertEquals("0%", DeviceFormatters.percent(Float.NaN))
        assertEquals("57%", DeviceFormatters.batteryPercent(57))
        assertEquals("—", DeviceFormatters.batteryPercent(null))
        assertEquals("31.2 °C", DeviceFormatters.temperature(31.2f))
        assertEquals("—", DeviceFormatters.temperature(null))
        // bandwidth takes kbps and divides by 1000, not 1024: 75,000 gives 75.0 Mbps, while zero
        // or null shows a dash.
        assertEquals("384 kbps", DeviceFormatters.bandwidth(384))
        assertEquals("75.0 Mbps", DeviceFormatters.bandwidth(75_000))
        assertEquals("—", DeviceFormatters.bandwidth(0))
        assertEquals("—", DeviceFormatters.bandwidth(null))
        // A connected state's label is returned as it stands.
        assertEquals("Ethernet", DeviceFormatters.networkLabel(NetworkState(true, "Ethernet", true, false, null, null)))
    }
}
