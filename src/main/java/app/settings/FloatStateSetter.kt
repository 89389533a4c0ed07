package app.settings

import androidx.compose.runtime.MutableFloatState

/**
 * Writes each value it receives into the state, replacing the previous one.
 */
internal class FloatStateSetter(private val state: MutableFloatState) : (Float) -> Unit {
    override operator fun invoke(v: Float) {
        state.floatValue = v
    }
}
