/*
 * Wraps content in a dark Material 3 scheme built from BrandColors, so stock Material components
 * pick up the blue primary, teal secondary, navy background and navy surfaces; roles not set here
 * keep darkColorScheme's defaults.
 */
package com.pelrolio.app.core.designsystem

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/** Material 3 in the brand colours. */
@Composable
fun PelroLioTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = BrandColors.blue,
            onPrimary = BrandColors.white,
            secondary = BrandColors.teal,
            background = BrandColors.navy,
            onBackground = BrandColors.white,
            surface = BrandColors.navySurface,
            onSurface = BrandColors.white,
            onSurfaceVariant = BrandColors.whiteMuted,
        ),
        content = content,
    )
}
