/*
 * Compose pieces for an album screen: cover images, a header gradient, the normal and selection
 * top bars, the selection action bar, tabs, an expanding add button, the album and sort sheets,
 * and a banner ad host. The header and the three bars take a visible flag and emit nothing when it
 * is false, so a caller can keep each call in place and switch it by state. Actions leave through
 * callbacks. Of the code here, only DirectoryTopBar keeps remembered state, its menu flag.
 */
package components

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import ads.BannerAdAdapter
import adapi.BannerAd
import android.app.Activity
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.zenvaro.terence.sneaker.R

/** An album or file picture: a local path or a remote url, loaded by Coil. */
@Composable
fun CoverImage(modifier: Modifier, context: Context, url: String) {
    // Coil takes the string as its data. crossfade fades the picture in once loaded, and Crop
    // fills the modifier's bounds by cutting off the longer side. A null description marks the
    // picture as decorative.
    AsyncImage(
        model = ImageRequest.Builder(context).data(url).crossfade(true).build(),
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = modifier,
    )
}

@Composable
fun DirectoryHeaderBackground(modifier: Modifier, visible: Boolean) {
    // Returning early removes the gradient from composition entirely rather than drawing it
    // invisibly.
    if (!visible) return
    // The gradient runs from primary at 35% opacity at the top to transparent at the bottom. The
    // Box has no content, so its size comes only from the modifier.
    Box(
        modifier.background(
            Brush.verticalGradient(listOf(MaterialTheme.colorScheme.primary.copy(alpha = 0.35f), Color.Transparent))
        )
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DirectoryTopBar(
    title: String,
    onBack: () -> Unit,
    onMore: () -> Unit,
    modifier: Modifier,
    onSelectMode: () -> Unit,
    onSort: () -> Unit,
    onToggleLayout: () -> Unit,
    isListView: Boolean,
    visible: Boolean,
) {
    if (!visible) return
    // Remembered across recompositions while the bar is shown. The early return above drops this
    // state, so the menu is closed again when the bar comes back.
    var menuOpen by remember { mutableStateOf(false) }
    TopAppBar(
        title = { Text(title) },
        modifier = modifier,
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
        navigationIcon = {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.dir_detail_back))
            }
        },
        actions = {
            TextButton(onClick = onSelectMode) { Text(stringResource(R.string.dir_detail_select)) }
            IconButton(onClick = { menuOpen = true; onMore() }) {
                Icon(Icons.Filled.MoreVert, stringResource(R.string.dir_detail_more))
            }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                // The label names the layout the entry switches to: it reads grid view while
                // isListView is true, and list view otherwise. Both entries close the menu before
                // calling out.
                DropdownMenuItem(
                    text = { Text(stringResource(if (isListView) R.string.dir_detail_grid_view else R.string.dir_detail_list_view)) },
                    onClick = { menuOpen = false; onToggleLayout() },
                )
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.dir_detail_sort)) },
                    onClick = { menuOpen = false; onSort() },
                )
            }
        },
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SelectionTopBar(
    visible: Boolean,
    selectedCount: Int,
    total: Int,
    allSelected: Boolean,
    onSelectAll: (Boolean) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier,
) {
    if (!visible) return
    TopAppBar(
        title = { Text(stringResource(R.string.dir_detail_selected, selectedCount, total)) },
        modifier = modifier,
        navigationIcon = {
            IconButton(onClick = onClose) { Icon(Icons.Filled.Close, stringResource(R.string.cancel)) }
        },
        actions = {
            Text(stringResource(R.string.dir_detail_select_all))
            Checkbox(checked = allSelected, onCheckedChange = onSelectAll)
        },
    )
}

@Composable
fun SelectionBottomBar(
    visible: Boolean,
    count: Int,
    onDelete: () -> Unit,
    onMove: () -> Unit,
    onExport: () -> Unit,
    onUnhide: () -> Unit,
    modifier: Modifier,
) {
    if (!visible) return
    Surface(modifier.fillMaxWidth(), shadowElevation = 8.dp) {
        Row(Modifier.padding(8.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
            // With nothing chosen all four actions are disabled: a count of 0 greys them out and a
            // count of 1 enables them.
            val enabled = count > 0
            TextButton(onClick = onDelete, enabled = enabled) { Text(stringResource(R.string.dir_detail_delete)) }
            TextButton(onClick = onMove, enabled = enabled) { Text(stringResource(R.string.dir_detail_move)) }
            TextButton(onClick = onExport, enabled = enabled) { Text(stringResource(R.string.dir_detail_export)) }
            TextButton(onClick = onUnhide, enabled = enabled) { Text(stringResource(R.string.dir_detail_unhide)) }
        }
    }
}

@Composable
fun DirectoryTabs(titles: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    // The indicator is placed at the selected index, and each tab below reports its own index when
    // tapped.
    TabRow(selectedTabIndex = selected) {
        titles.forEachIndexed { index, title ->
            Tab(selected = index == selected, onClick = { onSelect(index) }, text = { Text(title) })
        }
    }
}

/** The + button; open, it lists the ways of adding to the album. */
@Composable
fun AddMenu(
    expanded: Boolean,
    onToggle: () -> Unit,
    onPickMedia: () -> Unit,
    onTakePhoto: () -> Unit,
    onRecordVideo: () -> Unit,
    onCreateAlbum: () -> Unit,
    modifier: Modifier,
) {
    // Fills its parent and pins the column to the bottom-end corner, 16 dp in from the edges.
    Box(modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.BottomEnd) {
        Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The four entries stack above the button in this order, 12 dp apart. Collapsing
            // removes them from composition.
            if (expanded) {
                AddMenuItem(R.string.dir_detail_add_pick, onPickMedia)
                AddMenuItem(R.string.dir_detail_add_photo, onTakePhoto)
                AddMenuItem(R.string.dir_detail_add_video, onRecordVideo)
                AddMenuItem(R.string.dir_detail_add_album, onCreateAlbum)
            }
            // The same button opens and closes the menu, and its icon becomes a close mark while
            // open. The entry callbacks do not change expanded themselves.
            FloatingActionButton(onClick = onToggle) {
                Icon(if (expanded) Icons.Filled.Close else Icons.Filled.Add, stringResource(R.string.dir_detail_add))
            }
        }
    }
}

@Composable
private fun AddMenuItem(label: Int, onClick: () -> Unit) {
    SmallFloatingActionButton(onClick = onClick) {
        Text(stringResource(label), Modifier.padding(horizontal = 12.dp))
    }
}

/** The more-menu of an album; the remove-password entry shows for a locked album. */
@Composable
fun DirectoryMenuSheetContent(
    name: String,
    onRename: () -> Unit,
    onCover: () -> Unit,
    onLock: () -> Unit,
    onUnhide: () -> Unit,
    onMove: () -> Unit,
    onDelete: () -> Unit,
    isEmpty: Boolean = false,
    isLocked: Boolean = false,
    onRemoveLock: () -> Unit = {},
) {
    Column(Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
        Text(name, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(16.dp))
        SheetEntry(R.string.dir_detail_rename, onRename)
        // Cover and unhide show only for an album that is not empty. isLocked picks between lock
        // and remove-lock, so exactly one of them shows.
        if (!isEmpty) SheetEntry(R.string.dir_detail_cover, onCover)
        if (isLocked) SheetEntry(R.string.dir_detail_remove_lock, onRemoveLock) else SheetEntry(R.string.dir_detail_lock, onLock)
        if (!isEmpty) SheetEntry(R.string.dir_detail_unhide, onUnhide)
        SheetEntry(R.string.dir_detail_move, onMove)
        SheetEntry(R.string.dir_detail_delete, onDelete)
    }
}

@Composable
private fun SheetEntry(label: Int, onClick: () -> Unit) {
    Text(
        stringResource(label),
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp),
    )
}

/** FileSorter's modes 0 to 5: name, date, size, each both ways. */
@Composable
fun SortOptionsSheetContent(currentSortOption: Int, onSortOptionSelected: (Int) -> Unit) {
    // A label's position in this list is the mode value sent: the fourth entry, date descending,
    // sends 3.
    val labels = listOf(
        R.string.dir_detail_sort_name_asc, R.string.dir_detail_sort_name_desc,
        R.string.dir_detail_sort_date_asc, R.string.dir_detail_sort_date_desc,
        R.string.dir_detail_sort_size_asc, R.string.dir_detail_sort_size_desc,
    )
    Column(Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
        labels.forEachIndexed { mode, label ->
            Row(
                Modifier.fillMaxWidth().clickable { onSortOptionSelected(mode) }.padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The row and its radio button send the same mode. A currentSortOption outside 0
                // to 5 leaves every button unselected.
                RadioButton(selected = mode == currentSortOption, onClick = { onSortOptionSelected(mode) })
                Text(stringResource(label))
            }
        }
    }
}

/** The banner ad under the album; it reports its height (0 until an ad shows). */
@Composable
fun BottomBanner(modifier: Modifier, onHeightChanged: (Dp) -> Unit) {
    // The density is read during composition and used below to turn the frame's pixel height into
    // dp.
    val density = LocalDensity.current
    AndroidView(
        modifier = modifier.fillMaxWidth(),
        factory = { ctx ->
            FrameLayout(ctx).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Fires on every layout of the frame, including when it shrinks after its views
                // are removed. At density 2.75, a 138 px height reports about 50 dp. The listener
                // keeps the onHeightChanged given when the view was created.
                addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ -> onHeightChanged(with(density) { v.height.toDp() }) }
                // A context that is not an Activity skips the ad and leaves an empty frame.
                val activity = ctx as? Activity
                if (activity != null) {
                    BannerAdAdapter().show(activity, this, BANNER_PLACEMENT, object : BannerAd.Callback {
                        // Closing the ad or a load error empties the frame, so its height falls
                        // and the layout listener reports the new value.
                        override fun onClose() { removeAllViews() }
                        override fun onAdClick() {}
                        override fun onShow() {}
                        override fun onError(error: String?) { removeAllViews() }
                    })
                }
            }
        },
    )
}

/**
 * The placement name sent with each banner request.
 */
private const val BANNER_PLACEMENT = "directory_detail_banner"
