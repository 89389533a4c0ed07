package app.ui.state

/**
 * Data class for the local UI state of the setup screen.
 */
data class SetupState(
    val showSecurityQuestionDialog: Boolean = false,
    val showSuccessMessage: Boolean = false,
    val successMessage: String? = null
)
