package com.callalin.presentation.viewmodels

import com.callalin.provider.domain.HiddenFileInfo

/** One-off events from MediaViewModel to the media preview. */
sealed class MediaEvent {
    data class Error(val throwable: Throwable) : MediaEvent()

    /** The album has no files left: the preview closes. */
    object Empty : MediaEvent()

    data class ShowMessage(val message: String) : MediaEvent()

    data class DownloadComplete(val message: String) : MediaEvent()

    /** Some files are only in the cloud: offer the follow-up job that downloads them, then exports or unhides. */
    data class Confirm(
        val action: String,
        val folderId: String,
        val files: List<String>,
        val destination: String?,
        val cloudCount: Int,
        val pendingQueueSize: Int,
        val message: String,
    ) : MediaEvent()

    data class Info(val info: HiddenFileInfo) : MediaEvent()

    data class Share(val info: HiddenFileInfo) : MediaEvent()

    data class HideEvent(val file: HiddenFileInfo) : MediaEvent()

    data class UnhideEvent(val file: HiddenFileInfo) : MediaEvent()
}
