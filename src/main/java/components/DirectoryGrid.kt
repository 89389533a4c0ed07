/*
 * Adds the rows of an album's detail screen to a lazy grid: a section of sub-albums, a section of
 * media files, then a spinner row while more items load. The selected tab and the loading state
 * decide which sections are added, and a section with no items adds nothing. Album taps and long
 * presses go back to the caller's callbacks, while media taps and long presses go to the view
 * model's onFileClick and toggleSelection. Header, spacer and spinner rows span all columns, and
 * media cells become one-line rows when the grid has a single column.
 */
package components

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.callalin.presentation.viewmodels.DirectoryDetailState
import com.callalin.presentation.viewmodels.DirectoryDetailViewModel
import com.callalin.provider.domain.DirectoryInfo
import com.callalin.provider.domain.HiddenFileInfo
import com.zenvaro.terence.sneaker.R

/**
 * The album grid: a sub-album section (hidden on the media tab, tab 1), a media section (hidden on
 * the albums tab, tab 2), then a loading-more row. Section rows span the whole width.
 */
fun LazyGridScope.directoryGridItems(
    selectedTab: Int,
    uiState: DirectoryDetailState,
    columns: Int,
    runWithUnlock: (() -> Unit) -> Unit,
    viewModel: DirectoryDetailViewModel,
    onDirectoryMenu: (DirectoryInfo) -> Unit,
    selectedSet: Set<HiddenFileInfo>,
    context: Context,
    onDirectoryClick: (DirectoryInfo) -> Unit,
) {
    val mediaTab = 1
    val albumTab = 2
    // Albums show on any tab but the media tab, and only once loading has finished; for example
    // tab 0, not loading, three albums adds a header, three cells and a spacer.
    if (selectedTab != mediaTab && !uiState.isLoading && uiState.albums.isNotEmpty()) {
        item(key = "section-albums", span = { GridItemSpan(columns) }, contentType = "header") {
            SectionHeader(stringResource(R.string.dir_detail_albums))
        }
        // The "album-" prefix keeps album keys apart from the fixed "section-" keys in the same
        // grid.
        itemsIndexed(uiState.albums, key = { _, album -> "album-" + album.dirId }, contentType = { _, _ -> "album" }) { _, album ->
            AlbumCell(album, context, onClick = { onDirectoryClick(album) }, onMenu = { onDirectoryMenu(album) })
        }
        // A full-width 8dp gap between the album section and whatever follows it.
        item(key = "section-albums-spacer", span = { GridItemSpan(columns) }, contentType = "spacer") {
            Box(Modifier.height(8.dp))
        }
    }
    // Media is hidden only on the albums tab after loading ends; on tab 2 while isLoading is true,
    // !(true && false) is true, so existing files stay visible.
    if (!(selectedTab == albumTab && !uiState.isLoading) && uiState.files.isNotEmpty()) {
        item(key = "section-media", span = { GridItemSpan(columns) }, contentType = "header") {
            SectionHeader(stringResource(R.string.dir_detail_media))
        }
        // Lazy grid keys must be unique, so file ids must not repeat; a file without an id falls
        // back to a position key, which moves to another file when items are inserted before it.
        itemsIndexed(uiState.files, key = { i, file -> file.fileId ?: "file-$i" }, contentType = { _, _ -> "media" }) { _, file ->
            MediaCell(
                file = file,
                context = context,
                listView = columns == 1,
                selected = file in selectedSet,
                selectionMode = uiState.isSelectionMode,
                onClick = { viewModel.onFileClick(context, file) },
                onLongClick = { viewModel.toggleSelection(file) },
            )
        }
    }
    // Independent of the tab and of the sections above, so the spinner can appear alone under an
    // empty grid.
    if (uiState.isLoadingMore) {
        item(key = "loading-more", span = { GridItemSpan(columns) }, contentType = "loading") {
            Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        }
    }
}

@androidx.compose.runtime.Composable
private fun SectionHeader(title: String) {
    Text(title, style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(vertical = 4.dp))
}

@OptIn(ExperimentalFoundationApi::class)
@androidx.compose.runtime.Composable
private fun AlbumCell(album: DirectoryInfo, context: Context, onClick: () -> Unit, onMenu: () -> Unit) {
    // A long press opens the same menu as the overflow button.
    Column(Modifier.combinedClickable(onClick = onClick, onLongClick = onMenu)) {
        Box(
            Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            // The lock wins over the cover, so a locked album never shows its image; with neither,
            // the tile shows the name's first letter, and an empty name leaves it blank.
            when {
                album.isLocked -> Icon(Icons.Filled.Lock, null)
                !album.coverUrl.isNullOrEmpty() -> CoverImage(Modifier.fillMaxSize(), context, album.coverUrl ?: "")
                else -> Text(album.directoryName.take(1).uppercase(), style = MaterialTheme.typography.headlineMedium)
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(album.directoryName, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text("${album.fileCount}", style = MaterialTheme.typography.bodySmall)
            }
            IconButton(onClick = onMenu, modifier = Modifier.size(32.dp)) {
                Icon(Icons.Filled.MoreVert, stringResource(R.string.dir_detail_more))
            }
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@androidx.compose.runtime.Composable
private fun MediaCell(
    file: HiddenFileInfo,
    context: Context,
    listView: Boolean,
    selected: Boolean,
    selectionMode: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
) {
    // The tag is "media:" plus the file name, or just "media:" with no name; one modifier carries
    // the tag and both gestures into either layout.
    val click = Modifier.testTag("media:" + (file.fileName ?: "")).combinedClickable(onClick = onClick, onLongClick = onLongClick)
    if (listView) {
        Row(click.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            CoverImage(Modifier.size(56.dp).clip(RoundedCornerShape(8.dp)), context, file.safeThumbUrl)
            Text(file.fileName ?: "", Modifier.weight(1f).padding(horizontal = 12.dp), maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The check mark needs selection mode as well; a selected file outside selection mode
            // shows nothing.
            if (selectionMode && selected) Icon(Icons.Filled.CheckCircle, null, tint = MaterialTheme.colorScheme.primary)
        }
    } else {
        // A square tile as wide as its grid column, with the check mark drawn over the thumbnail's
        // top-end corner.
        Box(click.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(8.dp)).background(MaterialTheme.colorScheme.surfaceVariant)) {
            CoverImage(Modifier.fillMaxSize(), context, file.safeThumbUrl)
            if (selectionMode && selected) {
                Icon(
                    Icons.Filled.CheckCircle, null,
                    tint = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.align(Alignment.TopEnd).padding(4.dp),
                )
            }
        }
    }
}
