/*
 * Renders a scrollable device dashboard from a single AppUiState and sends user actions out only
 * through its callback parameters. The only state it keeps itself is the family name being typed.
 * While the snapshot is null it shows a progress card. Once the snapshot arrives it shows a family
 * card, then battery, storage, memory, network and apps cards, then a footer with the last refresh
 * time and a refresh button. Numbers are turned into display text by DeviceFormatters, and labels
 * come from the snapshot fields.
 */
package com.pelrolio.app.feature.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.pelrolio.app.core.designsystem.BrandColors
import com.pelrolio.app.core.designsystem.BrandHeader
import com.pelrolio.app.core.designsystem.MeterBar
import com.pelrolio.app.core.designsystem.SectionCard
import com.pelrolio.app.core.designsystem.StatRow
import com.pelrolio.app.core.device.DeviceFormatters
import com.pelrolio.app.ui.AppUiState

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Every value shown comes from state, and every action goes out through a callback, so the caller
 * owns refreshing, family creation, retry and navigation.
 */
@Composable
fun DashboardScreen(
    state: AppUiState,
    onRefresh: () -> Unit,
    onCreateFamily: (String) -> Unit,
    onRetryFamily: () -> Unit,
    onOpenApps: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    // Held in a local so that the null check below can smart-cast it for every card in the else
    // branch.
    val snap = state.snapshot
    // Scrolling is applied before padding, so the padding is inside the scrolled content and
    // scrolls with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 18.dp, vertical = 28.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The subtitle joins manufacturer and model with a space; for example, manufacturer
            // "A" and model "B" give "A B". A placeholder line is used until the snapshot arrives.
            BrandHeader(
                "سمارت فون ون",
                snap?.let { "${it.manufacturer} ${it.model}" }
                    ?: "جارٍ قراءة الجهاز",
            )
            TextButton(onClick = onOpenSettings) { Text("الإعدادات") }
        }

        Spacer(Modifier.height(18.dp))

        // With no snapshot, only the loading card is drawn, so none of the cards that read
        // snapshot fields compose.
        if (snap == null) {
            SectionCard("قراءة الجهاز") {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        strokeWidth = 2.dp,
                        color = BrandColors.blue,
                    )
                    Spacer(Modifier.width(12.dp))
                    Text(
                        "جاري قراءة مواصفات الجهاز...",
                        color = BrandColors.whiteMuted,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        } else {
            SectionCard("الأسرة", accent = BrandColors.teal) {
                val family = state.family
                // Branch order matters: an existing family is shown even if familyLoaded is false,
                // the loading line appears only when there is no family, and the creation form
                // appears only after loading has finished and found no family.
                when {
                    family != null -> StatRow("اسم الأسرة", family.name)

                    !state.familyLoaded ->
                        Text(
                            "جارٍ التحميل...",
                            color = BrandColors.whiteMuted,
                            style = MaterialTheme.typography.bodyMedium,
                        )

                    else -> {
                        // Remembered at this spot in the composition, so the typed text survives
                        // recomposition while the form is shown. It is discarded once the branch
                        // leaves, for example when a family appears.
                        var name by remember { mutableStateOf("") }
                        Text(
                            "لا توجد أسرة لهذا الحساب بعد. أنشئ أسرتك لتبدأ.",
                            color = BrandColors.whiteMuted,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Spacer(Modifier.height(10.dp))
                        // Editing is locked while familyBusy is true, so the name can't change
                        // while a creation request is in flight.
                        OutlinedTextField(
                            value = name,
                            onValueChange = { name = it },
                            enabled = !state.familyBusy,
                            label = { Text("اسم الأسرة") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Spacer(Modifier.height(10.dp))
                        // Sends the text exactly as typed, including blank or untrimmed text, so
                        // any checks on the name are left to the callback.
                        Button(
                            onClick = { onCreateFamily(name) },
                            enabled = !state.familyBusy,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(46.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = BrandColors.blue,
                                contentColor = BrandColors.white,
                            ),
                        ) {
                            Text(if (state.familyBusy) "جارٍ الإنشاء" else "إنشاء الأسرة")
                        }
                    }
                }
                // Shown below whichever of the three branches is active. Retry calls onRetryFamily
                // and does not resubmit the typed name.
                state.familyError?.let { err ->
                    Spacer(Modifier.height(8.dp))
                    Text(
                        err,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    TextButton(onClick = onRetryFamily) { Text("إعادة المحاولة") }
                }
            }

            Spacer(Modifier.height(14.dp))

            // Battery
            val bat = snap.battery
            SectionCard("البطارية", accent = BrandColors.teal) {
                StatRow("النسبة", DeviceFormatters.batteryPercent(bat.percent))
                // A null percent is drawn as an empty bar: 0 / 100f gives 0f. A value of 75 gives
                // 0.75. The bar turns teal while charging and is blue otherwise.
                MeterBar(
                    fraction = (bat.percent ?: 0) / 100f,
                    color = if (bat.isCharging) BrandColors.teal else BrandColors.blue,
                )
                Spacer(Modifier.height(8.dp))
                StatRow("الحالة", bat.statusLabel)
                StatRow("الحرارة", DeviceFormatters.temperature(bat.temperatureC))
                // The health row is left out entirely when the value is null, rather than showing
                // a placeholder.
                if (bat.health != null) StatRow("صحة البطارية", bat.health)
            }

            Spacer(Modifier.height(14.dp))

            // Storage
            val storage = snap.storage
            SectionCard("التخزين الداخلي") {
                // Used and total are formatted separately, so the right-hand text reads as "of"
                // the total. The bar uses usedFraction from the snapshot, not these bytes.
                StatRow(
                    "المستخدم",
                    DeviceFormatters.bytes(storage.usedBytes),
                    "من ${DeviceFormatters.bytes(storage.totalBytes)}",
                )
                MeterBar(fraction = storage.usedFraction, color = BrandColors.blue)
                Spacer(Modifier.height(8.dp))
                StatRow("المتاح", DeviceFormatters.bytes(storage.freeBytes))
            }

            Spacer(Modifier.height(14.dp))

            // RAM
            val mem = snap.memory
            SectionCard("الذاكرة (RAM)") {
                StatRow(
                    "المستخدمة",
                    DeviceFormatters.bytes(mem.usedBytes),
                    "من ${DeviceFormatters.bytes(mem.totalBytes)}",
                )
                MeterBar(fraction = mem.usedFraction, color = BrandColors.teal)
                Spacer(Modifier.height(8.dp))
                StatRow("المتاحة", DeviceFormatters.bytes(mem.availableBytes))
                // Shows the lowMemory flag as a yes/no label.
                StatRow("وضع الذاكرة المنخفضة", if (mem.lowMemory) "نعم" else "لا")
            }

            Spacer(Modifier.height(14.dp))

            // Network
            val net = snap.network
            SectionCard("الشبكة", accent = BrandColors.teal) {
                StatRow("الحالة", DeviceFormatters.networkLabel(net))
                // When the network is offline, only the status row from networkLabel appears.
                // Transport, validation, metering and bandwidth rows are shown only when
                // connected.
                if (net.connected) {
                    StatRow("النوع", net.transport)
                    StatRow("جاهزية الإنترنت", if (net.validated) "مؤكدة" else "غير مؤكدة")
                    // metered is nullable. Because of the == true comparison, both null and false
                    // show the "no" label.
                    StatRow("شبكة محدودة", if (net.metered == true) "نعم" else "لا")
                    StatRow("تنزيل تقديري", DeviceFormatters.bandwidth(net.downstreamKbps))
                    StatRow("رفع تقديري", DeviceFormatters.bandwidth(net.upstreamKbps))
                }
            }

            Spacer(Modifier.height(14.dp))

            // Apps + system
            SectionCard("التطبيقات", accent = BrandColors.teal) {
                StatRow("التطبيقات الظاهرة", snap.installedAppCount.toString())
                // Combines the release string with the SDK level. For example, release "14" and
                // sdkInt 34 give "14 (API 34)".
                StatRow("نظام أندرويد", "${snap.androidRelease} (API ${snap.sdkInt})")
                Spacer(Modifier.height(10.dp))
                Button(
                    onClick = onOpenApps,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(46.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = BrandColors.blue,
                        contentColor = BrandColors.white,
                    ),
                ) { Text("عرض التطبيقات") }
            }

            Spacer(Modifier.height(18.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The formatter is created on each recomposition and uses the device's default
                // time zone. Locale.US keeps the digits Latin. A null lastRefreshedMillis shows a
                // "not yet refreshed" line instead.
                val whenStr = state.lastRefreshedMillis?.let {
                    val fmt = SimpleDateFormat("HH:mm:ss", Locale.US)
                    "آخر تحديث ${fmt.format(Date(it))}"
                } ?: "لم يتم التحديث بعد"
                Text(
                    whenStr,
                    color = BrandColors.whiteMuted,
                    style = MaterialTheme.typography.labelMedium,
                )
                // Disabled while loadingDevice is true, so a second refresh can't be started
                // during a load. The label switches to an in-progress text during that time.
                Button(
                    onClick = onRefresh,
                    enabled = !state.loadingDevice,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = BrandColors.navySurface,
                        contentColor = BrandColors.white,
                    ),
                ) { Text(if (state.loadingDevice) "جارٍ التحديث" else "تحديث") }
            }

            // Bottom spacing inside the scroll, so the footer isn't flush against the bottom edge.
            Spacer(Modifier.height(24.dp))
        }
    }
}
