package app.ui.state

/** The album home's cloud follow-up banner: a message, its progress, and an optional action. */
data class CloudFollowUpState(
    val isVisible: Boolean = false,
    val message: String = "",
    val progressPercent: Int = 0,
    val showProgress: Boolean = false,
    val canDismiss: Boolean = true,
    val actionLabel: String? = null,
    val onAction: (() -> Unit)? = null,
)
