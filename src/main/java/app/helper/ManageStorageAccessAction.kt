/*
 * A no-argument function object that asks for broad storage access. On Android 11 and later it
 * opens the all-files-access settings screen and reports back under intentRequestCode. On older
 * versions it requests WRITE_EXTERNAL_STORAGE under permissionRequestCode while the stored flag
 * allows it, and otherwise opens the app settings.
 */
package app.helper

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

class ManageStorageAccessAction(
    private val activity: Activity,
    private val intentRequestCode: Int,
    private val permissionRequestCode: Int
) : () -> Unit {
    override fun invoke() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                    .addCategory(Intent.CATEGORY_DEFAULT)
                    .setData(Uri.parse(String.format("package:%s", activity.packageName)))
                activity.startActivityForResult(intent, intentRequestCode)
            }
            catch (e: Exception) {
                // If the screen for this package cannot be started, the general all-files-access
                // screen opens instead, with the same request code.
                val intent = Intent()
                    .setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                activity.startActivityForResult(intent, intentRequestCode)
            }
        }
        else if (PreferenceStore.getInstance().getBoolean("should_request_permission", true)) {
            // The stored flag defaults to true, so the system dialog is shown until the flag is
            // set false.
            activity.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), permissionRequestCode)
        }
        else {
            SneakerUtils.openAppSettings(activity)
        }
    }
}
