package com.callalin.presentation.viewmodels

import com.callalin.provider.domain.DirectoryInfo
import com.callalin.provider.domain.HiddenFileInfo

/**
 * What the album detail shows. [items] holds every file of the album in the chosen order; [files]
 * the pages of it loaded so far.
 */
data class DirectoryDetailState(
    val directory: DirectoryInfo? = null,
    val items: List<HiddenFileInfo> = emptyList(),
    val files: List<HiddenFileInfo> = emptyList(),
    val albums: List<DirectoryInfo> = emptyList(),
    val filter: Int = 0,
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val isEmpty: Boolean = false,
    val isListView: Boolean = false,
    val isSelectionMode: Boolean = false,
    val selectedFiles: List<HiddenFileInfo> = emptyList(),
    val selectedCount: Int = 0,
    val showProgress: Boolean = false,
    val progressTitle: String = "",
    val progressCurrent: Int = 0,
    val progressTotal: Int = 0,
    val progressMessage: String = "",
    val transferProgress: Double = 0.0,
    val sortOption: Int = 3,
)
