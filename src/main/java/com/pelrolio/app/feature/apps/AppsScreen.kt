/*
 * Shows the apps in the current UI state's snapshot as a full-screen scrolling list. A header row
 * pairs the brand title and app count with a back button, and each app then gets one rounded card.
 * The screen holds no state of its own: it redraws from whatever AppUiState it is given, and
 * leaves navigation to the caller through onBack.
 */
package com.pelrolio.app.feature.apps

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.pelrolio.app.core.designsystem.BrandColors
import com.pelrolio.app.core.designsystem.BrandHeader
import com.pelrolio.app.ui.AppUiState

@Composable
fun AppsScreen(state: AppUiState, onBack: () -> Unit) {
    // A null snapshot or a null apps list falls back to an empty list, so the header reads 0 and
    // the list draws no rows.
    val apps = state.snapshot?.apps.orEmpty()
    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 18.dp, vertical = 28.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // The count comes from the same list the rows use, so with 3 apps the subtitle starts
            // with "3" and three cards follow.
            BrandHeader("التطبيقات", "${apps.size} تطبيقًا لها أيقونة في القائمة")
            // Clicking only calls onBack.
            TextButton(onClick = onBack, content = ComposableSingletonsAppsScreen.backLabel)
        }
        Spacer(Modifier.height(14.dp))
        // fillMaxSize here takes the height left after the header and the 14dp spacer, and only
        // the rows on screen are composed.
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // The modifier order matters: the first padding adds space outside the card, clip and
            // background shape the card, and the last padding insets the text inside it.
            items(apps) { app ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(BrandColors.navySurface)
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                ) {
                    Text(app.label, color = BrandColors.white, style = MaterialTheme.typography.titleMedium)
                    Text(app.packageName, color = BrandColors.whiteMuted, style = MaterialTheme.typography.labelMedium)
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                        // A null versionName shows the "unknown version" text instead.
                        Text(app.versionName ?: "إصدار غير معروف", color = BrandColors.whiteMuted, style = MaterialTheme.typography.labelMedium)
                        // systemApp picks the label: true shows "system app", false shows "user
                        // app".
                        Text(
                            text = if (app.systemApp) "تطبيق نظام" else "تطبيق مستخدم",
                            color = BrandColors.teal,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
            }
        }
    }
}
