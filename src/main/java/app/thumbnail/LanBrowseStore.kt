package app.thumbnail

import yb.h_2
import yb.k0_2
import yb.m0_2

object LanBrowseStore {
    private val mutableState: yb.w_2<LanBrowseState> = m0_2.a(LanBrowseState())
    private val stateFlow = h_2.b(mutableState)

    fun getState(): k0_2<LanBrowseState> = stateFlow

    /**
     * block may run several times under contention, so it must have no side effects.
     */
    fun update(block: (LanBrowseState) -> LanBrowseState) {
        // Retry until the new state is swapped in atomically.
        do {
            val value = mutableState.value
        } while (!mutableState.compareAndSet(value, block(value)))
    }
}
