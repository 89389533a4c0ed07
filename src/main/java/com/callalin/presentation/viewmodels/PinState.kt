package com.callalin.presentation.viewmodels

/** Where the PIN check stands. */
sealed class PinState {
    data object Idle : PinState()
    data object Verifying : PinState()
    data class Unlocked(val isDecoy: Boolean) : PinState()
}
