package com.pelrolio.app.core.device

/** Something Android withholds from this app, and why. */
data class UnavailableFact(
    val title: String,
    val reason: String
)
