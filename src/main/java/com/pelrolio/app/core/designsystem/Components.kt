/*
 * Stateless Compose building blocks that screens nest inside one another, for example rows and
 * meters placed in a card's content slot. Each takes plain values, fixes its colours from
 * BrandColors and takes its text styles from the current MaterialTheme typography.
 */
package com.pelrolio.app.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun BrandHeader(title: String, subtitle: String) {
    Column {
        Text(title, color = BrandColors.white, style = MaterialTheme.typography.headlineSmall)
        Text(subtitle, color = BrandColors.whiteMuted, style = MaterialTheme.typography.bodyMedium)
    }
}

/** A rounded navy card whose title is drawn in the accent colour. */
@Composable
fun SectionCard(title: String, accent: Color = BrandColors.blue, content: @Composable ColumnScope.() -> Unit) {
    // Clipping before the background keeps the navy fill inside the 16 dp rounded corners; padding
    // comes after both, so it insets the content without shrinking the card.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(BrandColors.navySurface)
            .padding(16.dp),
    ) {
        Text(title, color = accent, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(10.dp))
        content()
    }
}

/** A label and its value on one line, with an optional muted note after the value. */
@Composable
fun StatRow(label: String, value: String, note: String? = null) {
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) {
        // Weight 1 gives the label all leftover width, pushing the value and the optional note to
        // the end of the row.
        Text(label, color = BrandColors.whiteMuted, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        Text(value, color = BrandColors.white, style = MaterialTheme.typography.bodyLarge)
        if (note != null) {
            Spacer(Modifier.width(6.dp))
            Text(note, color = BrandColors.whiteMuted, style = MaterialTheme.typography.labelMedium)
        }
    }
}

/** A bar filled to [fraction] (0..1) in [color]. */
@Composable
fun MeterBar(fraction: Float, color: Color) {
    // The 8 dp navy track; its clip also trims the inner fill to the rounded ends.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp)
            .height(8.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(BrandColors.navy),
    ) {
        // The fraction is clamped, so 1.4 fills the bar and -0.2 leaves it empty, while 0.75 fills
        // three quarters of the track width.
        Box(Modifier.fillMaxHeight().fillMaxWidth(fraction.coerceIn(0f, 1f)).background(color))
    }
}
