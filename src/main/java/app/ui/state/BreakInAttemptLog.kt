package app.ui.state

/** One PIN attempt recorded by the lock screen. */
data class BreakInAttemptLog(
    val timestamp: Long,
    val success: Boolean,
    val isDecoy: Boolean,
    val imagePath: String = "",
)
