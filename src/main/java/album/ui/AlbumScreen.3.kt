package album.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.callalin.provider.domain.DirectoryInfo
import theme.Dimens
import app.ui.state.AlbumUiState

// region Private Composables for AlbumScreen

@Composable
fun AlbumContentArea(
    uiState: AlbumUiState,
    lazyListState: LazyListState,
    lazyGridState: LazyGridState,
    onAlbumClick: (DirectoryInfo, Int) -> Unit,
    onAlbumOptionsClick: (DirectoryInfo) -> Unit,
    onCreateAlbumClick: () -> Unit,
    onImportClick: () -> Unit,
    onOpenRecycleBin: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current

    // Loading is checked first, so an empty album list that is still loading never shows the
    // welcome screen.
    if (uiState.isLoading) {
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    } else if (uiState.albums.isEmpty() && uiState.recentlyDeletedCount == 0) {
        welcomeScreen(
            onCreateAlbumClick = onCreateAlbumClick,
            onImportClick = onImportClick,
            modifier = modifier
        )
    } else {
        // Keeps the same lambda instance while onOpenRecycleBin is unchanged, so the recycle-bin
        // item gets an equal parameter on recomposition.
        val onOpenRecycleBinClick = remember(onOpenRecycleBin) { { onOpenRecycleBin() } }
        // The top padding is a quarter of the bottom; with a vertical padding of 16.dp that gives
        // 4.dp on top and 16.dp at the bottom.
        val contentPadding = PaddingValues(
            top = Dimens.screenPaddingVertical / 4,
            bottom = Dimens.screenPaddingVertical
        )
        val contentModifier = modifier
            .fillMaxSize()
            .padding(horizontal = Dimens.screenPaddingHorizontal)

        if (uiState.isGridView) {
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = contentModifier,
                state = lazyGridState,
                contentPadding = contentPadding,
                verticalArrangement = Arrangement.spacedBy(Dimens.gridSpacing),
                horizontalArrangement = Arrangement.spacedBy(Dimens.gridSpacing)
            ) {
                val albums = uiState.albums
                // Lazy layouts need unique keys, so two albums with the same id would fail here;
                // index is the album's position in uiState.albums.
                itemsIndexed(albums, key = { _, album -> album.id }) { index, album ->
                    AlbumGridItem(
                        album,
                        { onAlbumClick(album, index) },
                        { onAlbumOptionsClick(album) }
                    )
                }
                // Zero also passes this check, so the divider and recycle-bin entry show even when
                // nothing was deleted.
                if (uiState.recentlyDeletedCount >= 0) {
                    // Spanning maxLineSpan makes the divider fill a whole row of the two-column
                    // grid, so the recycle-bin item below starts a new row.
                    item(span = { GridItemSpan(maxLineSpan) }) { HorizontalDivider() }
                    item(key = "recently_deleted_item_grid") {
                        AlbumGridItemRestartContent(
                            onOpenRecycleBin = onOpenRecycleBinClick,
                            recentlyDeletedCount = uiState.recentlyDeletedCount
                        )
                    }
                }
            }
        } else { // List View
            LazyColumn(
                modifier = contentModifier,
                state = lazyListState,
                contentPadding = contentPadding,
                verticalArrangement = Arrangement.spacedBy(Dimens.listSpacing)
            ) {
                val albums = uiState.albums
                itemsIndexed(albums, key = { _, album -> album.id }) { index, album ->
                    AlbumListItem(
                        album,
                        { onAlbumClick(album, index) },
                        { onAlbumOptionsClick(album) },
                        false
                    )
                }
                if (uiState.recentlyDeletedCount >= 0) {
                    item { HorizontalDivider() }
                    item(key = "recently_deleted_item_list") {
                        AlbumListRestartContent(
                            onOpenRecycleBin = onOpenRecycleBinClick,
                            recentlyDeletedCount = uiState.recentlyDeletedCount
                        )
                    }
                }
            }
        }
    }
}

// endregion
