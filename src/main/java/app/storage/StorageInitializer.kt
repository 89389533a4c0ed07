/*
 * Decides once per install whether storage uses LEGACY_EXTERNAL or MODERN_PRIVATE, saves the
 * choice under storage_mode in PreferenceStore, and publishes it through StorageModeHolder on
 * every call. A saved choice always wins; only a run without one inspects the device.
 */
package app.storage

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.helper.FeatureFlagHelper
import app.helper.PreferenceStore
import app.helper.SneakerUtils
import app.legacy.LegacyPathProvider
import java.io.File

object StorageInitializer {

    fun initialize(context: Context) {
        val storageMode: StorageMode
        val savedMode = PreferenceStore.getInstance().getString("storage_mode", "")
        if (!savedMode.isNullOrEmpty()) {
            // valueOf throws IllegalArgumentException if the saved text is not an enum name.
            storageMode = StorageMode.valueOf(savedMode)
        } else {
            // Installs that were updated (or have legacy data) keep the legacy external storage
            val isUpgradeFromOlder: Boolean
            if (FeatureFlagHelper.isEnabled(context)) {
                val legacyPath = LegacyPathProvider.getPath(context)
                isUpgradeFromOlder = File(legacyPath).exists()
                SneakerUtils.logMessage("StorageInitializer", "legacy isUpgrade $isUpgradeFromOlder")
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val info = context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
                // An update moves lastUpdateTime past firstInstallTime; a fresh install has both
                // equal, for example 1000 and 1000, giving false and MODERN_PRIVATE.
                isUpgradeFromOlder = info.lastUpdateTime > info.firstInstallTime
            } else {
                val info = context.packageManager.getPackageInfo(context.packageName, 0)
                isUpgradeFromOlder = info.lastUpdateTime > info.firstInstallTime
            }
            storageMode = if (isUpgradeFromOlder) {
                StorageMode.LEGACY_EXTERNAL
            } else {
                StorageMode.MODERN_PRIVATE
            }
            // Saving matters because after a later update a fresh install would otherwise be
            // re-detected as an upgrade.
            PreferenceStore.getInstance().putString("storage_mode", storageMode.name)
        }

        StorageModeHolder.setMode(storageMode)
        SneakerUtils.logMessage("StorageInitializer", "storage_mode=${storageMode.name}")
    }
}
