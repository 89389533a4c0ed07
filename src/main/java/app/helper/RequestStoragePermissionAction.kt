/*
 * A no-argument function object that requests the provider's permissions through ActivityCompat,
 * reporting the result under requestCode.
 */
package app.helper

import android.app.Activity
import androidx.core.app.ActivityCompat

class RequestStoragePermissionAction(
    private val activity: Activity,
    private val permissionSource: FeatureFlagHelper.PermissionProvider,
    private val requestCode: Int
) : () -> Unit {
    override fun invoke() {
        ActivityCompat.requestPermissions(activity, permissionSource.getPermissions(), requestCode)
    }
}
