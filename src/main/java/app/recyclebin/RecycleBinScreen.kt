/*
 * Compose screen over RecycleBinViewModel. It collects uiState, asks the model once on entry to
 * load the items, and passes every selection, restore and delete action back to the model. Edit
 * mode adds checkboxes, select-all and the action buttons; restore runs at once, while delete
 * first opens a confirmation dialog whose flag is local state. Both actions get callbacks that
 * show a toast, with a count on success or the CopyInfo message on failure. While isProcessing, a
 * progress bar follows state.progress against state.total.
 */
package app.recyclebin

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import app.security.BackTitle
import com.callalin.info.CopyInfo
import com.callalin.presentation.viewmodels.RecycleBinViewModel
import com.zenvaro.terence.sneaker.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import repository.FileRepository

/** Route `recycle_bin`: the deleted files; select some or all, restore them to their album or delete them for good. */
@Composable
fun RecycleBinScreen(navController: NavController, viewModel: RecycleBinViewModel = koinViewModel()) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // collectAsStateWithLifecycle collects only while the screen is at least STARTED, so state
    // updates stop while it is in the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Kept with remember rather than rememberSaveable, so an open dialog is lost on a
    // configuration change.
    var confirmDelete by remember { mutableStateOf(false) }
    // Keyed on Unit, so loading runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadItems(context) }

    // The presenter answers from its worker thread; toasts go to the main thread.
    val done: (Int) -> (Int) -> Unit = { res -> { count -> scope.launch(Dispatchers.Main) { toast(context, context.getString(res, count)) } } }
    // A null message from getMsg is shown as empty text.
    val failed: (CopyInfo) -> Unit = { error -> scope.launch(Dispatchers.Main) { toast(context, error.getMsg(context) ?: "") } }

    Column(Modifier.fillMaxSize()) {
        // In edit mode the actions are select-all and cancel; otherwise an Edit button appears
        // only when the bin holds items.
        BackTitle(navController, R.string.recently_deleted_title) {
            if (state.isEditMode) {
                TextButton(onClick = viewModel::toggleAllSelection) { Text(stringResource(R.string.recycle_bin_select_all)) }
                TextButton(onClick = viewModel::toggleEditMode) { Text(stringResource(R.string.cancel)) }
            } else if (state.items.isNotEmpty()) {
                TextButton(onClick = viewModel::toggleEditMode) { Text(stringResource(R.string.recycle_bin_edit)) }
            }
        }
        // total > 0 keeps the division below from dividing by zero.
        if (state.isProcessing && state.total > 0) {
            // Progress is passed as a lambda and read when drawn; for example, 3 of 12 gives 0.25.
            LinearProgressIndicator(progress = { state.progress.toFloat() / state.total }, modifier = Modifier.fillMaxWidth())
            Text(stringResource(R.string.recycle_bin_progress, state.progress, state.total), Modifier.padding(horizontal = 16.dp))
        }
        state.errorMessage?.let { Text(it, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error) }
        // The empty message waits until loading ends, so during the first load the list area is
        // shown instead.
        if (!state.isLoading && state.items.isEmpty()) {
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                Text(stringResource(R.string.recycle_bin_empty))
            }
        } else {
            LazyColumn(Modifier.weight(1f)) {
                // Each row is keyed by its fileId, else its path; LazyColumn needs keys that are
                // unique within the list.
                items(state.items, key = { it.fileId ?: it.path ?: "" }) { file ->
                    val selected = state.selectedIds.contains(file.fileId)
                    // The checkbox and the row click both call toggleSelection; the row is
                    // clickable only in edit mode.
                    ListItem(
                        headlineContent = { Text(file.fileName ?: "") },
                        supportingContent = file.directory?.let { { Text(it) } },
                        leadingContent = {
                            Icon(if (file.type == FileRepository.TYPE_VIDEO) Icons.Filled.Videocam else Icons.Filled.Image, null)
                        },
                        trailingContent = if (state.isEditMode) {
                            { Checkbox(checked = selected, onCheckedChange = { viewModel.toggleSelection(file) }) }
                        } else null,
                        modifier = Modifier.clickable(enabled = state.isEditMode) { viewModel.toggleSelection(file) },
                    )
                }
            }
        }
        if (state.isEditMode) {
            Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Both buttons stay disabled while nothing is selected or a run is still
                // processing, so a second run cannot start from here mid-way.
                val canAct = state.selectedIds.isNotEmpty() && !state.isProcessing
                // done(res) fixes the format string and returns the count callback the model
                // calls; for example, 3 restored files format recycle_bin_restored with 3.
                Button(
                    onClick = { viewModel.restoreSelected(context, done(R.string.recycle_bin_restored), failed) },
                    enabled = canAct,
                    modifier = Modifier.weight(1f),
                ) { Text(stringResource(R.string.recycle_bin_restore)) }
                OutlinedButton(onClick = { confirmDelete = true }, enabled = canAct, modifier = Modifier.weight(1f)) {
                    Text(stringResource(R.string.recycle_bin_delete))
                }
            }
        }
    }

    // Dismiss, cancel and confirm all clear the flag, and only confirm calls delete.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            text = { Text(stringResource(R.string.recycle_bin_delete_confirm)) },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete = false
                    viewModel.delete(context, done(R.string.recycle_bin_deleted), failed)
                }) { Text(stringResource(R.string.confirm)) }
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text(stringResource(R.string.cancel)) } },
        )
    }
}

/**
 * Toast must be shown from a thread with a Looper, which is why the callbacks above switch to
 * Dispatchers.Main.
 */
private fun toast(context: android.content.Context, text: String) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
