package app.directory.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemInfo
import androidx.compose.foundation.lazy.grid.LazyGridState

internal class LastVisibleGridItem(
    private val listState: LazyGridState
) : Function0<LazyGridItemInfo?> {
    /**
     * Returns null when nothing is laid out. The index counts header and spacer rows too.
     */
    override fun invoke(): LazyGridItemInfo? {
        return listState.layoutInfo.visibleItemsInfo.lastOrNull()
    }
}
