package uistate

import model.FaceDownApp

/** The face-down lock settings: on or off, the app choices and the chosen one. */
data class FaceDownLockUiState(
    val isLoading: Boolean = false,
    val isEnabled: Boolean = false,
    val apps: List<FaceDownApp> = emptyList(),
    val selectedApp: FaceDownApp = FaceDownApp.NONE,
)
