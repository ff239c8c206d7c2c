/*
 * Renders a scrollable settings page from an AppUiState snapshot: a header row with a back action,
 * an account card, a permissions note, a card listing unavailable facts, and a sign-out button.
 * Only the email, configured flag and unavailableFacts are read from the state. The only state
 * kept here is the remembered scroll position. Navigation and sign-out are handed back to the
 * caller through the two callbacks.
 */
package com.pelrolio.app.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelrolio.app.core.designsystem.BrandColors
import com.pelrolio.app.core.designsystem.BrandHeader
import com.pelrolio.app.core.designsystem.SectionCard
import com.pelrolio.app.core.designsystem.StatRow
import com.pelrolio.app.ui.AppUiState

@Composable fun SettingsScreen(state: AppUiState, onBack: () -> Unit, onSignOut: () -> Unit) {
        // verticalScroll comes before padding, so the padding sits inside the scrolled content and
        // moves with it instead of framing the viewport; rememberScrollState keeps the position
        // across recompositions.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 18.dp, vertical = 28.dp)) {
                // SpaceBetween pushes the header to the start edge and the back button to the end
                // edge, both following the current layout direction.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        BrandHeader("الإعدادات", "الحساب والصلاحيات")
                        TextButton(onClick = onBack) { Text("رجوع", color = BrandColors.teal) }
                }
                Spacer(Modifier.height(16.dp))
                // A null email shows the fallback text rather than an empty value, and the
                // configured flag picks between two status labels; the version and identifier rows
                // are fixed literals.
                SectionCard("الحساب", content = {
                        StatRow("البريد", state.email ?: "غير مسجّل")
                        StatRow("الاتصال بـ Supabase", if (state.configured) "مضبوط" else "غير مضبوط")
                        StatRow("إصدار التطبيق", "1.0.0-phase1-batch1 (1)")
                        StatRow("معرّف التطبيق", "com.pelrolio.app")
                })
                Spacer(Modifier.height(14.dp))
                SectionCard("الصلاحيات المستخدمة", accent = BrandColors.teal) {
                        Text(
                                "بدون صلاحية الوصول للاستخدام لن يستطيع التطبيق عرض شاشة استخدام التطبيقات التي جاءت ضمن التجميعة.",
                                color = BrandColors.whiteMuted,
                                style = MaterialTheme.typography.bodyMedium
                        )
                }
                Spacer(Modifier.height(14.dp))
                SectionCard("ما لا يستطيع أندرويد إعطاءه بدون صلاحيات إضافية", accent = BrandColors.teal) {
                        // Each fact gets its own title and reason block, in list order; an empty
                        // list leaves the card with no rows of its own.
                        state.unavailableFacts.forEach { fact ->
                                Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                                        Text(fact.title, color = BrandColors.white, style = MaterialTheme.typography.titleMedium)
                                        Text(fact.reason, color = BrandColors.whiteMuted, style = MaterialTheme.typography.bodyMedium)
                                }
                        }
                }
                Spacer(Modifier.height(20.dp))
                // The button only invokes onSignOut; this screen clears no session or state
                // itself.
                Button(
                        onClick = onSignOut,
                        modifier = Modifier.fillMaxWidth().height(50.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = BrandColors.blue, contentColor = BrandColors.white)
                ) { Text("تسجيل الخروج") }
                // Adds space below the button on top of the column's bottom padding.
                Spacer(Modifier.height(24.dp))
        }
}
