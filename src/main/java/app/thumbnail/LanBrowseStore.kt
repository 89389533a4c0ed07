/*
 * Process-wide holder of LanBrowseState: readers observe the read-only StateFlow, and writers pass
 * a transform to update, which applies it to the latest value so concurrent updates are not lost.
 */
package app.thumbnail

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object LanBrowseStore {
    private val mutableState: MutableStateFlow<LanBrowseState> = MutableStateFlow(LanBrowseState())
    private val stateFlow = mutableState.asStateFlow()

    fun getState(): StateFlow<LanBrowseState> = stateFlow

    fun update(block: (LanBrowseState) -> LanBrowseState) {
        // Retry until the new state is swapped in atomically.
        do {
            // The block may run more than once under contention, so it should have no side
            // effects.
            val value = mutableState.value
        } while (!mutableState.compareAndSet(value, block(value)))
    }
}
