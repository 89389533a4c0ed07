package com.callalin.presentation.viewmodels

import android.content.Intent

/** One-off events of the album home, sent by AlbumViewModel and handled once by AlbumScreen. */
sealed class AlbumUiEvent {
    data object InitialStateLoaded : AlbumUiEvent()
    data class ShowMessage(val message: String) : AlbumUiEvent()
    data object ShowCreateAlbumDialog : AlbumUiEvent()
    /** Pick device media to hide (MediaSelectionActivity). */
    data class PickMedia(val intent: Intent) : AlbumUiEvent()
    /** Pick the album the pending media go to. */
    data class PickAlbum(val intent: Intent) : AlbumUiEvent()
    data object TakePhoto : AlbumUiEvent()
    data object RecordVideo : AlbumUiEvent()
    data class Navigate(val route: String) : AlbumUiEvent()
}
