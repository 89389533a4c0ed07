/*
 * Answers which runtime permissions the app holds, asks for them, and reads the feature switch
 * from PreferenceStore. Checks go through ContextCompat, and for media and write access they
 * depend on the Android version. Requests go through ActivityCompat, whose answer reaches the
 * activity's onRequestPermissionsResult with the given request code. requestWithRationale only
 * shows a dialog and leaves the system request to its onGranted callback.
 */
package app.helper

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.zenvaro.terence.sneaker.R

/** Feature switches kept in the settings store, and the runtime permissions the features ask for. */
object FeatureFlagHelper {
    /**
     * Lets Java callers reach the object as FeatureFlagHelper.instance.
     */
    @JvmField
    val instance: FeatureFlagHelper = this

    enum class Permission(val permission: String) {
        CAMERA(Manifest.permission.CAMERA),
    }

    /** Hands the permissions a request asks for when it runs. */
    fun interface PermissionProvider {
        fun getPermissions(): Array<String>
    }

    /** What a rationale is shown for before the system asks. */
    enum class Feature {
        MEDIA,
    }

    fun hasCameraPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    fun hasMediaPermission(context: Context): Boolean {
        // From Android 13 (TIRAMISU), media access is split into image and video permissions;
        // earlier versions use the single external-storage read permission.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        // Every listed permission must be granted, so on Android 13 and later holding only the
        // image permission gives false.
        return permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }

    /** Explains why the feature needs access; onGranted goes on to the system request. */
    fun requestWithRationale(context: Activity, feature: Feature, onGranted: () -> Unit, onDenied: () -> Unit) {
        val message = when (feature) {
            Feature.MEDIA -> R.string.media_permission_needed
        }
        android.app.AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(R.string.confirm) { _, _ -> onGranted() }
            .setNegativeButton(R.string.cancel) { _, _ -> onDenied() }
            .setCancelable(false)
            .show()
    }

    /**
     * Off until "feature_flag_enabled" is stored as true in PreferenceStore.
     */
    @JvmStatic
    fun isEnabled(context: Context): Boolean =
        PreferenceStore.getInstance().getBoolean("feature_flag_enabled", false)

    /**
     * From Android 11 (R) this is all-files access, granted on a system settings page rather than
     * through a runtime permission request.
     */
    fun isWritePermissionGranted(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }

    fun requestPermission(activity: Activity, permission: Permission, requestCode: Int) {
        ActivityCompat.requestPermissions(activity, arrayOf(permission.permission), requestCode)
    }
}
