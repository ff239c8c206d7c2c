package com.pelrolio.app.core.designsystem

import androidx.compose.ui.graphics.Color

/** The app's palette: a dark navy ground, white text, blue and teal accents. */
object BrandColors {
    val navy = Color(0xFF0B1B33)
    val navySurface = Color(0xFF16294A)
    val teal = Color(0xFF2EC4B6)
    val blue = Color(0xFF3A7BFF)
    val white = Color(0xFFFFFFFF)
    val whiteMuted = Color(0xFFB8C4D6)
}
