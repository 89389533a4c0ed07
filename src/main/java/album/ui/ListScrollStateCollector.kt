package album.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

private class ListScrollStateCollector(
    private val flag: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Only true sets the flag; false never clears it once set.
        if (value) setFlagH(flag, true)
    }
}
