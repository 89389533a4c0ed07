package uistate

import com.callalin.provider.domain.DirectoryInfo

/**
 * The album picker: the albums shown (children of [currentDirId], the root when null), the path
 * opened so far, and [excludeDirId], the album left out of the choice (exclude_dir_id).
 */
data class DirectoryPickerUiState(
    val directories: List<DirectoryInfo> = emptyList(),
    val path: List<DirectoryInfo> = emptyList(),
    val currentDirId: String? = null,
    val excludeDirId: String? = null,
    val directory: DirectoryInfo? = null,
    val isRefreshing: Boolean = false,
    val isLoading: Boolean = false,
)
