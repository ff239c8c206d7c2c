package com.pelrolio.app.core.device

/** The active network; null fields are what Android did not report. */
data class NetworkState(
    val connected: Boolean,
    val transport: String,
    val validated: Boolean,
    val metered: Boolean?,
    val downstreamKbps: Int?,
    val upstreamKbps: Int?
)
