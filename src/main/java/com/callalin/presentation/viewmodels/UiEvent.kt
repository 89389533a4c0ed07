package com.callalin.presentation.viewmodels

/** The one-off events FunctionViewModel sends to the functions tab. */
sealed class UiEvent {
    data class NavigateToActivity(val activityClass: Class<*>) : UiEvent()
    data object OpenFaceDownLock : UiEvent()
    data object OpenBreakInAlert : UiEvent()
    data object OpenSettings : UiEvent()
    data class ShowHint(val url: String) : UiEvent()
    data object OpenKnowMore : UiEvent()
    data object RefreshRequest : UiEvent()
}
