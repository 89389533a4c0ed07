/*
 * Holds the break-in alert settings screen state, which starts loading, disabled and with no
 * logged attempts.
 */
package app.ui.state

data class BreakInAlertSettingsUiState(
    val isLoading: Boolean = true,
    val isEnabled: Boolean = false,
    val breakInAttempts: List<BreakInAttemptLog> = emptyList(),
    val error: String? = null,
    val showClearConfirmationDialog: Boolean = false
)
