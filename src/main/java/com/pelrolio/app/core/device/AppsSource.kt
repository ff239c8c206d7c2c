package com.pelrolio.app.core.device

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

/**
 * Lists the apps that have a launcher activity, which the manifest's <queries> entry makes
 * visible; QUERY_ALL_PACKAGES is not asked for (see [DeviceRepository.unavailableFacts]).
 */
class AppsSource(private val context: Context) {

    fun read(): List<AppEntry> {
        val pm = context.packageManager
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // An app with several launcher activities is listed once.
        return pm.queryIntentActivities(launcher, 0)
            .map { it.activityInfo.applicationInfo }
            .distinctBy { it.packageName }
            .map { info ->
                AppEntry(
                    label = info.loadLabel(pm).toString(),
                    packageName = info.packageName,
                    versionName = try {
                        pm.getPackageInfo(info.packageName, 0).versionName
                    } catch (_: PackageManager.NameNotFoundException) {
                        null
                    },
                    systemApp = info.flags and ApplicationInfo.FLAG_SYSTEM != 0
                )
            }
    }
}
