package app.directory.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemInfo
import androidx.compose.runtime.State
import com.callalin.presentation.viewmodels.DirectoryDetailState
import com.callalin.presentation.viewmodels.DirectoryDetailViewModel
import kotlinx.coroutines.flow.FlowCollector

// Requests more items once the last visible item is within five of the end.
internal class LoadMoreScrollCollector(
    private val viewModel: DirectoryDetailViewModel,
    private val detailState: State<DirectoryDetailState>
) : FlowCollector<LazyGridItemInfo?> {
    private suspend fun checkLoadMore(lastVisibleItem: LazyGridItemInfo?) {
        // Skips while a load is running, so repeated scroll emissions don't stack requests.
        if (lastVisibleItem != null && !detailState.value.isLoadingMore) {
            // Grid indices also count headers, spacers and the loading row, so lastIndex runs
            // ahead of this count.
            val totalItems = detailState.value.files.size + detailState.value.albums.size
            val lastIndex = lastVisibleItem.index
            // With 40 items this fires once lastIndex reaches 35. An empty list never requests
            // more.
            if (totalItems > 0 && lastIndex >= totalItems - 5) {
                "Approaching end. Last visible index: $lastIndex, Total items: $totalItems. Triggering load more."
                viewModel.checkLoadMoreOnScroll(lastIndex)
            }
        }
    }

    override suspend fun emit(value: LazyGridItemInfo?) {
        checkLoadMore(value)
    }
}
