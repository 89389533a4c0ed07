/*
 * Shows a confirm-or-cancel dialog for turning on fingerprint unlock, and leaves each choice to
 * the caller.
 */
package biometric

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zenvaro.terence.sneaker.R

/** Asks whether the fingerprint may unlock the vault. */
@Composable
fun BiometricEnableDialog(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // Back or a tap outside calls onDismiss, the same as Cancel. The caller hides the dialog
    // itself, including after onConfirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.biometric_enable_title)) },
        text = { Text(stringResource(R.string.biometric_enable_message)) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(stringResource(R.string.confirm)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}
