/*
 * Turns the active network's state into a NetworkState on each read() call, using
 * NetworkCapabilities on API 23+ and the deprecated NetworkInfo API below that. Every no-data path
 * returns a disconnected state instead of throwing, and DeviceFormatters.networkLabel shows the
 * transport label only when connected is true.
 */
package com.pelrolio.app.core.device

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

class NetworkSource(private val context: Context) {

    fun read(): NetworkState {
        // A missing ConnectivityManager gets the "not available" label, unlike the "not connected"
        // label used below when there is no active network or no capabilities.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return NetworkState(
                connected = false,
                transport = "غير متاح",
                validated = false,
                metered = null,
                downstreamKbps = null,
                upstreamKbps = null
            )

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = cm.activeNetwork
                ?: return NetworkState(false, "غير متصل", false, null, null, null)

            val caps = cm.getNetworkCapabilities(network)
                ?: return NetworkState(false, "غير متصل", false, null, null, null)

            // The first match wins, so capabilities listing both Wi-Fi and VPN are labelled Wi-Fi.
            val transport = when {
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "Wi-Fi"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "شبكة الجوال"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> "Bluetooth"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "VPN"
                else -> "غير معروف"
            }

            val validated = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            } else {
                false
            }

            // A network counts as metered unless it declares NOT_METERED.
            val metered = !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)

            // Non-positive estimates become null, which DeviceFormatters.bandwidth shows as a
            // dash; 75000 kbps shows as "75.0 Mbps".
            val down = caps.linkDownstreamBandwidthKbps.takeIf { it > 0 }
            val up = caps.linkUpstreamBandwidthKbps.takeIf { it > 0 }

            NetworkState(
                connected = true,
                transport = transport,
                validated = validated,
                metered = metered,
                downstreamKbps = down,
                upstreamKbps = up
            )
        } else {
            // A null NetworkInfo falls through to the unknown label and counts as disconnected;
            // validated simply mirrors isConnected here, and bandwidth is always null.
            @Suppress("DEPRECATION")
            val info = cm.activeNetworkInfo
            @Suppress("DEPRECATION")
            val transport = when (info?.type) {
                ConnectivityManager.TYPE_WIFI -> "Wi-Fi"
                ConnectivityManager.TYPE_MOBILE -> "شبكة الجوال"
                ConnectivityManager.TYPE_ETHERNET -> "Ethernet"
                else -> "غير معروف"
            }
            @Suppress("DEPRECATION")
            NetworkState(
                connected = info?.isConnected == true,
                transport = transport,
                validated = info?.isConnected == true,
                metered = cm.isActiveNetworkMetered,
                downstreamKbps = null,
                upstreamKbps = null
            )
        }
    }
}
