package app.settings

import androidx.compose.runtime.MutableFloatState

/**
 * Reads floatValue when invoked, not when built, so the callback gets the latest value.
 */
internal class FloatStateInvoker(
    private val callback: (Float) -> Unit,
    private val state: MutableFloatState
) : () -> Unit {
    override operator fun invoke() = callback(state.floatValue)
}
