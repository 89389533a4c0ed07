package app.ui.state

import app.helper.OnboardingManager
import app.helper.SneakerUtils
import com.callalin.application.SneakerApplication
import com.callalin.provider.domain.DirectoryInfo

/**
 * UI state for album management screen.
 */
data class AlbumUiState(
    val isLoading: Boolean = true,
    val albums: List<DirectoryInfo> = emptyList(),
    val error: String? = null,
    val totalFileCount: Int = 0,
    val isGridView: Boolean = true, // true for grid, false for list
    val sortMode: Int = 3,
    val showSortSheet: Boolean = false,
    val showProgressDialog: Boolean = false,
    val progressMessage: String = "",
    val currentProgress: Int = 0,
    val maxProgress: Int = 0,
    val singleFileProgress: Double = 0.0,
    val recentlyDeletedCount: Int = 0,
    val isFirstLaunch: Boolean = OnboardingManager.isFirstLaunch(),
    val hasStoragePermissions: Boolean = SneakerUtils.hasStorageAccess(SneakerApplication.getInstance()),
    val uploadTransferState: UploadTransferState = UploadTransferState(),
    val cloudFollowUp: CloudFollowUpState = CloudFollowUpState(),
    val showLocalStorageHint: Boolean = false,
    val showBiometricDialog: Boolean = false,
)
