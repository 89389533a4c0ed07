package album.ui

import androidx.compose.runtime.MutableState
import model.AddressPair

/**
 * Does no work itself; any change to state comes from setSession.
 */
fun updateState(state: MutableState<Any?>, pair: AddressPair) {
    setSession(state, pair)
}
