/*
 * Three Material dialogs for album work: a progress dialog the user cannot close, a rename dialog
 * with a text field, and a confirm-or-cancel dialog. Each reports the user's choice only through
 * its callbacks, and none removes itself, so the caller must stop showing it. Titles and button
 * labels come from string resources, and ConfirmDialog takes its title and message as resource
 * ids.
 */
package dialog

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.zenvaro.terence.sneaker.R

/** A progress the user cannot dismiss: the text, current of max, and the current file's share. */
@Composable
fun ProgressDialog(text: String, current: Int, max: Int, singleFileProgress: Double, onDismiss: () -> Unit) {
    // Back and outside taps are turned off and confirmButton is empty, so the user has no way to
    // close it; the caller ends it when the work is done.
    AlertDialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        confirmButton = {},
        text = {
            Column {
                Text(text)
                Spacer(Modifier.height(12.dp))
                // With a known total the bar is current over max, so 3 of 10 fills 0.3; with max 0
                // it shows the current file's own share instead.
                LinearProgressIndicator(
                    progress = { if (max > 0) current.toFloat() / max else singleFileProgress.toFloat() },
                    modifier = Modifier.fillMaxWidth(),
                )
                // Shown as "3/10" beside the bar, or "0/0" when no total is known.
                Text("$current/$max")
            }
        },
    )
}

/** A text field filled with the current name; onConfirm gets the text as typed. */
@Composable
fun RenameAlbumDialog(currentName: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // rememberSaveable keeps the typed text across configuration changes; currentName is read only
    // at first composition, so later changes to it do not reset the field.
    var name by rememberSaveable { mutableStateOf(currentName) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.rename_album)) },
        text = { OutlinedTextField(value = name, onValueChange = { name = it }, singleLine = true) },
        confirmButton = { TextButton(onClick = { onConfirm(name) }) { Text(stringResource(R.string.confirm)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}

@Composable
fun ConfirmDialog(@StringRes title: Int, @StringRes message: Int, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // Pressing confirm does not close the dialog by itself; it stays up until the caller stops
    // composing it after onConfirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(title)) },
        text = { Text(stringResource(message)) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(stringResource(R.string.confirm)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}
