package app.ui.state

import com.callalin.provider.domain.HiddenFileInfo

/** The recycle bin: its files, the edit-mode selection (file ids) and restore/delete progress. */
data class RecycleBinState(
    val isLoading: Boolean = true,
    val items: List<HiddenFileInfo> = emptyList(),
    val errorMessage: String? = null,
    val isEditMode: Boolean = false,
    val selectedIds: Set<String> = emptySet(),
    val isProcessing: Boolean = false,
    val total: Int = 0,
    val progress: Int = 0,
)
