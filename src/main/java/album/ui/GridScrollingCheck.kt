package album.ui

import androidx.compose.foundation.lazy.grid.LazyGridState

/**
 * Reports whether the grid is being scrolled each time it is called.
 */
private class GridScrollingCheck(private val state: LazyGridState) : () -> Boolean {
    override fun invoke(): Boolean = state.isScrollInProgress
}
