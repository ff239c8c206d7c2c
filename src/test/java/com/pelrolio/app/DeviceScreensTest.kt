/*
 * Seeds Robolectric shadows with known device facts and checks that the dashboard, apps and
 * settings screens render them in their formatted forms. Each test sets battery, storage, memory,
 * network or installed apps before launch, then stores an account so that the app opens signed in,
 * past the sign-in form.
 */
package com.pelrolio.app

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Environment
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class DeviceScreensTest : AppTest() {
    /**
     * Bytes in a GiB, used to express memory sizes; the screens are expected to show them as GB
     * with one decimal, so 6 * gib appears as 6.0 GB.
     */
    private val gib = 1024L * 1024 * 1024

    /**
     * Replaces the sticky battery intent; BatterySource reads whatever was broadcast last, so a
     * later call changes the next read.
     */
    private fun battery(level: Int) = @Suppress("DEPRECATION") context.sendStickyBroadcast(
        Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, level)
            .putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
            .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
            .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD),
    )

    /**
     * Installs a package and registers a launcher activity for it, the two things AppsSource
     * needs: the launcher query finds the app, and getPackageInfo supplies its version.
     */
    private fun app(packageName: String, label: String, version: String?, flags: Int) {
        val info = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label; this.flags = flags }
        shadowOf(context.packageManager).installPackage(
            PackageInfo().apply { this.packageName = packageName; versionName = version; applicationInfo = info },
        )
        shadowOf(context.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { this.packageName = packageName; name = "Main"; applicationInfo = info } },
        )
    }

    @Test
    fun dashboardShowsTheDeviceAndRefreshReadsItAgain() {
        ShadowBuild.setManufacturer("google")
        ShadowBuild.setModel("Pixel 8")
        battery(57)
        // 4096-byte blocks: 64 GiB in all, 16 GiB free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16_777_216, 4_194_304, 4_194_304)
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // 6 GiB total with 2 GiB free is expected as 4.0 GB used of 6.0 GB, and lowMemory true is
        // expected to show as نعم.
        shadowOf(am).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 6 * gib; availMem = 2 * gib; lowMemory = true })
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).apply {
            addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
            // 75,000 kbps is expected as 75.0 Mbps while 384 stays as 384 kbps, so large link
            // speeds switch to Mbps.
            setLinkDownstreamBandwidthKbps(75_000)
            setLinkUpstreamBandwidthKbps(384)
        }
        // Attaches the capabilities to the shadow's current active network.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        app("org.example.notes", "Notes", "2.1", 0)
        storedAccount()
        launch()
        // The manufacturer is expected capitalised, from google to Google, and placed before the
        // model.
        waitForText("Google Pixel 8")
        assertShown(
            "57%", "يشحن", "31.2 °C", "جيدة",
            "48.0 GB", "من 64.0 GB", "16.0 GB",
            "4.0 GB", "من 6.0 GB", "2.0 GB", "نعم",
            "Wi-Fi", "مؤكدة", "75.0 Mbps", "384 kbps",
            "15 (API 35)",
        )
        battery(80)
        // Refresh must re-read the battery; the new level of 80 shows that the value was not kept
        // from launch.
        click("تحديث")
        waitForText("80%")
        rule.onNodeWithText("آخر تحديث", substring = true).assertExists()
    }

    @Test
    fun appsScreenListsTheLauncherAppsAndReturns() {
        app("org.example.notes", "Notes", "2.1", 0)
        // A null version and FLAG_SYSTEM check the unknown-version text and the system-app label.
        app("org.example.dialer", "Dialer", null, ApplicationInfo.FLAG_SYSTEM)
        storedAccount()
        launch()
        waitForText("عرض التطبيقات")
        click("عرض التطبيقات")
        assertShown("Notes", "org.example.notes", "2.1", "تطبيق مستخدم", "Dialer", "org.example.dialer", "إصدار غير معروف", "تطبيق نظام")
        rule.onNodeWithText("رجوع").performClick()
        waitForText("عرض التطبيقات")
    }

    @Test
    fun settingsListsWhatAndroidWithholdsAndReturns() {
        storedAccount("mona@example.com")
        launch()
        waitForText("الإعدادات")
        click("الإعدادات")
        // Settings must show the account e-mail, the package name and each withheld item with its
        // reason.
        assertShown(
            "mona@example.com", "مضبوط", "com.pelrolio.app",
            "اسم شبكة Wi-Fi (SSID)", "أندرويد لا يعطيه للتطبيق إلا بصلاحية الموقع، ولم نطلبها في هذه الدفعة.",
            "قائمة كل الحزم المثبتة", "نوع شبكة الجوال التفصيلي (4G/5G)", "استخدام بيانات كل تطبيق",
        )
        click("رجوع")
        waitForText("عرض التطبيقات")
    }
}
