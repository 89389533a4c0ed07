/*
 * Compose dialogs and small states for the album screen: naming, confirming deletes, messages,
 * hide and partial results with an upgrade path, storage permission, progress, loading, empty
 * hints and cover choice. Each dialog shows only while the caller composes it and reports out
 * through callbacks. None hides itself, so closing means the caller stops composing it, usually
 * from onDismiss. Only NameDialog keeps its own state: the typed text and its error flag.
 */
package components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.callalin.provider.domain.HiddenFileInfo
import com.zenvaro.terence.sneaker.R

/** Asks for a name; a blank name is refused and the dialog stays. */
@Composable
private fun NameDialog(title: String, initial: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // Seeded once from initial. remember has no key, so a different initial passed to the same
    // dialog instance later is ignored.
    var name by remember { mutableStateOf(initial) }
    var blank by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it; blank = false },
                    label = { Text(stringResource(R.string.dir_detail_album_name)) },
                    singleLine = true,
                    isError = blank,
                    modifier = Modifier.testTag("album_name"),
                )
                if (blank) Text(stringResource(R.string.dir_detail_name_empty), color = MaterialTheme.colorScheme.error)
            }
        },
        confirmButton = {
            TextButton(onClick = { if (name.isBlank()) blank = true else onConfirm(name.trim()) }) {
                Text(stringResource(R.string.ok))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}

@Composable
fun CreateAlbumDialog(onDismiss: () -> Unit, onConfirm: (String) -> Unit) =
    NameDialog(stringResource(R.string.dir_detail_new_album), "", onDismiss, onConfirm)

@Composable
fun RenameDirectoryDialog(name: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit) =
    NameDialog(stringResource(R.string.dir_detail_rename), name, onDismiss, onConfirm)

/**
 * The default message is read from resources during composition, at the call site.
 */
@Composable
fun DeleteConfirmDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    message: String = stringResource(R.string.dir_detail_delete_confirm),
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        text = { Text(message) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(stringResource(R.string.dir_detail_delete)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}

@Composable
fun MessageDialog(text: String, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        text = { Text(text) },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.ok)) } },
    )
}

/** The result of hiding files; [onAction], when given, leads to the upgrade page. */
@Composable
fun HideResultDialog(text: String, onDismiss: () -> Unit, onAction: (() -> Unit)?) {
    AlertDialog(
        onDismissRequest = onDismiss,
        text = { Text(text) },
        confirmButton = {
            if (onAction != null) {
                // With an action there are two buttons, upgrade and cancel, and upgrade dismisses
                // before running onAction. Without one, only OK shows and no dismiss button is
                // given.
                TextButton(onClick = { onDismiss(); onAction() }) { Text(stringResource(R.string.dir_detail_upgrade)) }
            } else {
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.ok)) }
            }
        },
        dismissButton = if (onAction != null) {
            { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } }
        } else null,
    )
}

@Composable
fun PartialResultDialog(title: String, message: String, onDismiss: () -> Unit, onUpgrade: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.ok)) } },
        dismissButton = { TextButton(onClick = { onDismiss(); onUpgrade() }) { Text(stringResource(R.string.dir_detail_upgrade)) } },
    )
}

@Composable
fun StoragePermissionDialog(title: String, message: String, onOpenExplain: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = { TextButton(onClick = { onDismiss(); onOpenExplain() }) { Text(stringResource(R.string.dir_detail_explain)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}

@Composable
fun OperationProgressDialog(title: String, current: Int, total: Int, message: String, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                LinearProgressIndicator(
                    progress = { if (total > 0) current.toFloat() / total else 0f },
                    modifier = Modifier.fillMaxWidth(),
                )
                Text("$current / $total")
                if (message.isNotEmpty()) Text(message)
            }
        },
        confirmButton = {},
    )
}

@Composable
fun LoadingIndicator(isLoading: Boolean) {
    // When not loading, nothing is emitted, so the indicator takes no space.
    if (isLoading) {
        Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    }
}

@Composable
fun EmptyHint(text: String, imageRes: Int) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // The image has a fixed 96 dp size whatever the source picture's size.
        Image(painterResource(imageRes), contentDescription = null, modifier = Modifier.size(96.dp))
        Text(text, style = MaterialTheme.typography.bodyMedium)
    }
}

/** A cover from the album's files, the default cover (null), or one picked in the cover screen. */
@Composable
fun AlbumCoverDialog(
    currentCoverUrl: String?,
    files: List<HiddenFileInfo>,
    onDismiss: () -> Unit,
    onCoverSelected: (String?) -> Unit,
    onPickCustom: () -> Unit,
) {
    val context = LocalContext.current
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.dir_detail_choose_cover)) },
        text = {
            LazyVerticalGrid(GridCells.Fixed(3), Modifier.heightIn(max = 320.dp)) {
                // At most COVER_CHOICES files are offered, keyed by fileId, else by path. Keys
                // must differ within the grid, so each file needs a distinct fileId or path.
                items(files.take(COVER_CHOICES), key = { it.fileId ?: it.path ?: "" }) { file ->
                    val url = file.safeThumbUrl
                    CoverImage(
                        modifier = Modifier.padding(2.dp).aspectRatio(1f).clickable { onCoverSelected(url) },
                        context = context,
                        url = url ?: "",
                    )
                }
            }
        },
        confirmButton = { TextButton(onClick = onPickCustom) { Text(stringResource(R.string.dir_detail_cover_custom)) } },
        dismissButton = {
            TextButton(onClick = { onCoverSelected(null) }, enabled = !currentCoverUrl.isNullOrEmpty()) {
                Text(stringResource(R.string.dir_detail_cover_default))
            }
        },
    )
}

/**
 * The cap on the files offered as covers, three grid columns by ten rows.
 */
private const val COVER_CHOICES = 30
