package album.ui

import androidx.compose.foundation.lazy.LazyListState

/**
 * Reports whether the list is being scrolled each time it is called.
 */
private class ListScrollingCheck(private val state: LazyListState) : () -> Boolean {
    override fun invoke(): Boolean = state.isScrollInProgress
}
