package app.directory.ui

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.callalin.presentation.viewmodels.DirectoryDetailState
import com.callalin.presentation.viewmodels.DirectoryDetailViewModel
import com.callalin.provider.domain.DirectoryInfo

/**
 * Builds the grid content as a LazyGridScope lambda: an album section, a media section, then an
 * optional loading row, in that order.
 */
internal class DirectoryDetailGridSections(
    private val tabIndex: MutableIntState,
    private val detailState: State<DirectoryDetailState>,
    private val spanCount: Int,
    private val onAlbumClick: (DirectoryInfo) -> Unit,
    private val viewModel: DirectoryDetailViewModel,
    private val albumMenuState: MutableState<DirectoryInfo?>,
    private val albumMenuOpen: MutableState<Boolean>,
    private val selectedFiles: HashSet<MediaFile>,
    private val context: Context
) : Function1<LazyGridScope, Unit> {
    override fun invoke(grid: LazyGridScope) {
        // Tab positions compared with tabIndex to decide which sections appear.
        val albumTab = 1
        val mediaTab = 2
        // The album section appears only when the current tab is not albumTab, loading has
        // finished and there is at least one album.
        if (tabIndex.intValue != albumTab && !detailState.value.isLoading && detailState.value.albums.isNotEmpty()) {
            // Section keys are fixed strings and must stay distinct from the keys the item mappers
            // produce, since grid keys must be unique.
            grid.item(
                key = "section-albums",
                span = FixedGridSpanItem(spanCount),
                contentType = "header",
                content = GridSectionContent.albumsHeader()
            )
            // When AlbumKeyProvider is null the key lambda is null, so the grid keys these items
            // by position.
            grid.items(
                count = detailState.value.albums.size,
                key = AlbumKeyProvider?.let { IndexedItemKeyMapper(it, detailState.value.albums) },
                span = null,
                contentType = IndexedItemTypeMapper(AlbumContentType, detailState.value.albums),
                itemContent = AlbumGridItem(
                    albums = detailState.value.albums,
                    onAlbumClick = onAlbumClick,
                    viewModel = viewModel,
                    albumMenuState = albumMenuState,
                    detailState = detailState,
                    albumMenuOpen = albumMenuOpen
                )
            )
            grid.item(
                key = "section-albums-spacer",
                span = FixedGridSpanGroup(spanCount),
                contentType = "spacer",
                content = GridSectionContent.spacer()
            )
        }
        // The media section is skipped only on mediaTab after loading finishes. Otherwise it
        // appears whenever files is non-empty, including during loading.
        if (!(tabIndex.intValue == mediaTab && !detailState.value.isLoading) && detailState.value.files.isNotEmpty()) {
            grid.item(
                key = "section-media",
                span = FixedGridSpanHeader(spanCount),
                contentType = "header",
                content = GridSectionContent.mediaHeader()
            )
            grid.items(
                count = detailState.value.files.size,
                key = MediaKeyProvider?.let { IndexedMediaKeyMapper(it, detailState.value.files) },
                span = null,
                contentType = IndexedMediaTypeMapper(MediaContentType, detailState.value.files),
                itemContent = MediaGridItem(
                    files = detailState.value.files,
                    selectedFiles = selectedFiles,
                    viewModel = viewModel,
                    context = context,
                    detailState = detailState
                )
            )
        }
        // Depends only on isLoadingMore, so this row can appear even when both sections are empty.
        if (detailState.value.isLoadingMore) {
            grid.item(
                key = "loading-more",
                span = FixedGridSpan(spanCount),
                contentType = "loading",
                content = GridSectionContent.loading()
            )
        }
    }
}
