/*
 * Shows a dialog that says why a permission is needed before the system prompt appears; each
 * button only calls back, leaving the request itself to the caller.
 */
package permission

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.helper.FeatureFlagHelper
import com.zenvaro.terence.sneaker.R

/** Explains why a permission is asked before the system asks for it. */
@Composable
fun PermissionRationaleDialog(type: FeatureFlagHelper.Permission, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // Tapping outside and Cancel both call onDismiss, so the caller cannot tell them apart.
    AlertDialog(
        onDismissRequest = onDismiss,
        text = {
            Text(
                when (type) {
                    // The when is used as a value, so it must cover every Permission value.
                    FeatureFlagHelper.Permission.CAMERA -> stringResource(R.string.camera_permission_rationale)
                },
            )
        },
        confirmButton = { TextButton(onClick = onConfirm) { Text(stringResource(R.string.confirm)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}
