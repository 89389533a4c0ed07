package app.ui.state

import com.zenvaro.terence.sneaker.R

/**
 * UI state for settings screen.
 */
data class SettingsUiState(
    val isLoading: Boolean = false,
    val error: String? = null,

    // User profile state
    val isLoggedIn: Boolean = false,
    val userName: String = "",
    val userId: String? = null,
    val avatarResId: Int = R.drawable.ic_profile_man,
    val profileUrl: String? = null,

    // Switches
    val showFilePaths: Boolean = true,
    val useRandomKeyboard: Boolean = false,
    val deletePermanently: Boolean = false,
    val hideInRecentApps: Boolean = false,
    val preciseMarketingOn: Boolean = true,

    // Intervals (in seconds)
    val lockAppIntervalSeconds: Int = 60,
    val slideShowIntervalSeconds: Int = 2,

    // App info
    val versionName: String = "2.1.3(001)",
)
