/*
 * Draws the picker screen from a MediaSelectionState and reports every gesture through callbacks;
 * it keeps no selection of its own. The top bar can close, open the system photo picker (each
 * returned uri goes to onUriPicked) and toggle select all. The bottom button confirms, and its
 * label shows the number of selected keys. Below the bar, type chips filter the media, plus folder
 * chips when there are several folders. The body shows one of four things in priority order: a
 * permission prompt, a spinner, an empty message or a three-column grid.
 */
package screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.callalin.info.MediaFileInfo
import com.callalin.presentation.viewmodels.MediaFilter
import com.callalin.presentation.viewmodels.MediaSelectionState
import com.zenvaro.terence.sneaker.R
import image.NetworkImage

/** The media picker: a grid of the device's photos and videos to tick, by folder and type. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MediaGrid(
    state: MediaSelectionState,
    onFileClicked: (MediaFileInfo) -> Unit,
    onClearSelection: () -> Unit,
    onSelectAll: () -> Unit,
    onDeselectAll: () -> Unit,
    onFilterChanged: (MediaFilter) -> Unit,
    onSettingsRequested: () -> Unit,
    onConfirmSelection: () -> Unit,
    onCancel: () -> Unit,
    onOpenSettings: () -> Unit,
    onFolderSelected: (String?) -> Unit,
    onRefresh: () -> Unit,
    onReload: () -> Unit,
    onUriPicked: (Uri) -> Unit,
    onSelectionChanged: (List<MediaFileInfo>, Map<String, Boolean>) -> Unit,
) {
    // Each thumbnail's Coil request is built with this context.
    val context = LocalContext.current
    // When the user cancels, the contract returns an empty list, so nothing is sent. Each picked
    // uri is handed over on its own.
    val pickLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { uris ->
        uris.forEach(onUriPicked)
    }
    // Read once so that the select-all check and the grid work from the same list.
    val files = state.files
    // An empty list counts as not all selected, so the button then offers Select all. With 3 files
    // and 2 ticked the value is false; with all 3 ticked it is true.
    val allSelected = files.isNotEmpty() && files.all { state.isSelected(it) }
    // The padding passed to the content keeps the chips and grid clear of the top and bottom bars.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.select_media)) },
                navigationIcon = { IconButton(onClick = onCancel) { Icon(Icons.Filled.Close, contentDescription = null) } },
                actions = {
                    IconButton(onClick = {
                        pickLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
                    }) { Icon(Icons.Filled.PhotoLibrary, contentDescription = null) }
                    TextButton(onClick = if (allSelected) onDeselectAll else onSelectAll) {
                        // The label and the click action switch on the same flag, so the text
                        // always matches what a tap will do.
                        Text(stringResource(if (allSelected) R.string.deselect_all else R.string.select_all))
                    }
                },
            )
        },
        bottomBar = {
            Button(
                onClick = onConfirmSelection,
                modifier = Modifier.fillMaxWidth().padding(16.dp),
            ) { Text(stringResource(R.string.hide_selected, state.selectedKeys.size)) }
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // The type chips are always shown, even while the screen is loading or waiting for
            // permission.
            Row(Modifier.padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // entries yields every MediaFilter value in declaration order, one chip each. The
                // chip is checked when it equals state.filter.
                MediaFilter.entries.forEach { filter ->
                    FilterChip(
                        selected = state.filter == filter,
                        onClick = { onFilterChanged(filter) },
                        label = {
                            Text(stringResource(when (filter) {
                                // This when has no else branch, so every MediaFilter value takes
                                // its label from this list.
                                MediaFilter.ALL -> R.string.filter_all
                                MediaFilter.PHOTOS -> R.string.filter_photos
                                MediaFilter.VIDEOS -> R.string.filter_videos
                            }))
                        },
                    )
                }
            }
            // The folder row appears only with two or more folders, because a single folder leaves
            // nothing to choose.
            if (state.folders.size > 1) {
                Row(Modifier.padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A null folder means all folders. This chip reuses the same "all" label as
                    // the type filter.
                    FilterChip(selected = state.selectedFolder == null, onClick = { onFolderSelected(null) }, label = { Text(stringResource(R.string.filter_all)) })
                    state.folders.forEach { folder ->
                        FilterChip(selected = state.selectedFolder == folder, onClick = { onFolderSelected(folder) }, label = { Text(folder) })
                    }
                }
            }
            when {
                // The branch order matters. The permission prompt wins over loading, and loading
                // wins over the empty message, so an unfinished load never reads as "no media".
                state.isWaitingForSettings -> Column(
                    Modifier.fillMaxSize().padding(24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(stringResource(R.string.media_permission_needed), textAlign = androidx.compose.ui.text.style.TextAlign.Center)
                    // This button calls onOpenSettings, not onSettingsRequested.
                    Button(onClick = onOpenSettings) { Text(stringResource(R.string.go_to_settings)) }
                }
                state.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                // Shown when the state lists no files. The refresh button calls onReload.
                files.isEmpty() -> Column(
                    Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(stringResource(R.string.no_media_found), style = MaterialTheme.typography.bodyLarge)
                    TextButton(onClick = onReload) { Text(stringResource(R.string.action_refresh)) }
                }
                else -> LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // The key is the uri's text, or the path, or an empty string when both are
                    // missing. LazyVerticalGrid throws on repeated keys, so keys must be distinct
                    // within the list.
                    items(files, key = { it.uri?.toString() ?: it.path.orEmpty() }) { file ->
                        Box(
                            Modifier.aspectRatio(1f).clickable { onFileClicked(file) }.testTag("media_item"),
                        ) {
                            // The same uri-then-path choice picks the thumbnail source, so a
                            // content uri takes precedence over a file path.
                            NetworkImage(Modifier.fillMaxSize(), context, file.uri?.toString() ?: file.path.orEmpty())
                            // A tap on the cell and a tap on the checkbox both call onFileClicked,
                            // so toggling is up to the caller. The tick mark reads
                            // state.isSelected.
                            Checkbox(
                                checked = state.isSelected(file),
                                onCheckedChange = { onFileClicked(file) },
                                modifier = Modifier.align(Alignment.TopEnd),
                            )
                        }
                    }
                }
            }
        }
    }
}
