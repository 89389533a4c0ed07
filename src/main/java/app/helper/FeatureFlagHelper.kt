package app.helper

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** Feature switches kept in the settings store, and the runtime permissions the features ask for. */
object FeatureFlagHelper {
    @JvmField
    val instance: FeatureFlagHelper = this

    enum class Permission(val permission: String) {
        CAMERA(Manifest.permission.CAMERA),
    }

    @JvmStatic
    fun isEnabled(context: Context): Boolean =
        PreferenceStore.getInstance().getBoolean("feature_flag_enabled", false)

    fun isWritePermissionGranted(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }

    fun hasCameraPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    fun requestPermission(activity: Activity, permission: Permission, requestCode: Int) {
        ActivityCompat.requestPermissions(activity, arrayOf(permission.permission), requestCode)
    }
}
