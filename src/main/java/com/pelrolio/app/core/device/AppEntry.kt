package com.pelrolio.app.core.device

/** An app that has a launcher icon. */
data class AppEntry(
    val label: String,
    val packageName: String,
    val versionName: String?,
    val systemApp: Boolean
)
