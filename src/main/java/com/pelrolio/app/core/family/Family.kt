package com.pelrolio.app.core.family

/** A row of the `families` table. */
data class Family(
    val id: String,
    val name: String,
)
