package com.callalin.presentation.viewmodels

/** One-off things the album detail screen does for its view model. */
sealed class DirectoryDetailEvent {
    data class Message(val message: String) : DirectoryDetailEvent()
    data class ShowToast(val message: String) : DirectoryDetailEvent()
    data class StoragePermissionRequired(val title: String, val message: String) : DirectoryDetailEvent()
    data class HideResult(val message: String, val showAction: Boolean) : DirectoryDetailEvent()
    data class PartialResult(val title: String, val message: String) : DirectoryDetailEvent()

    /** Some files are only in the cloud: the screen offers to finish the operation in the background. */
    data class CloudFollowUpPrompt(
        val operation: String,
        val directoryId: String,
        val files: List<String>,
        val destinationPath: String?,
        val successCount: Int,
        val failedCount: Int,
        val resultMessage: String,
    ) : DirectoryDetailEvent()

    object Refresh : DirectoryDetailEvent()
    object CloseScreen : DirectoryDetailEvent()
}
