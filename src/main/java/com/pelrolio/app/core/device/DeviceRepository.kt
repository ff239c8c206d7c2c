package com.pelrolio.app.core.device

import android.content.Context
import android.os.Build

/**
 * Aggregates every device data source into one immutable [DeviceSnapshot].
 *
 * [unavailableFacts] lists what Android withholds from apps so the UI can
 * disclose it instead of showing a substitute value.
 */
class DeviceRepository(context: Context) {

    /**
     * Keeps only the application context, so this repository and its sources never hold an
     * Activity.
     */
    private val appContext = context.applicationContext

    /**
     * The sources are created once and reused by every snapshot() call.
     */
    private val battery = BatterySource(appContext)
    private val storage = StorageSource()
    private val memory = MemorySource(appContext)
    private val network = NetworkSource(appContext)
    private val apps = AppsSource(appContext)

    /**
     * Every call reads all sources again. Arguments are evaluated in order, so the capture time is
     * taken after all reads finish.
     */
    fun snapshot(): DeviceSnapshot = DeviceSnapshot(
        manufacturer = Build.MANUFACTURER.orEmpty().replaceFirstChar { it.uppercase() },
        model = Build.MODEL.orEmpty(),
        androidRelease = Build.VERSION.RELEASE.orEmpty(),
        sdkInt = Build.VERSION.SDK_INT,
        battery = battery.read(),
        storage = storage.read(),
        memory = memory.read(),
        network = network.read(),
        apps = apps.read(),
        capturedAtMillis = System.currentTimeMillis()
    )

    /**
     * Values a normal consumer app cannot obtain without extra (and in some
     * cases Play-restricted) permissions. Listed explicitly so the UI can
     * disclose them rather than silently omit them.
     */
    fun unavailableFacts(): List<UnavailableFact> = listOf(
        UnavailableFact(
            title = "اسم شبكة Wi-Fi (SSID)",
            reason = "أندرويد لا يعطيه للتطبيق إلا بصلاحية الموقع، ولم نطلبها في هذه الدفعة."
        ),
        UnavailableFact(
            title = "قائمة كل الحزم المثبتة",
            reason = "تتطلب QUERY_ALL_PACKAGES وهي صلاحية مقيّدة في Google Play، فنقرأ التطبيقات " +
                "التي لها أيقونة في القائمة فقط."
        ),
        UnavailableFact(
            title = "نوع شبكة الجوال التفصيلي (4G/5G)",
            reason = "يحتاج READ_PHONE_STATE أو TelephonyManager بصلاحية خاصة، ولم نطلبها."
        ),
        UnavailableFact(
            title = "استخدام بيانات كل تطبيق",
            reason = "يحتاج NetworkStatsManager بصلاحية PACKAGE_USAGE_STATS التي يمنحها " +
                "المستخدم يدويًا من الإعدادات."
        )
    )
}
