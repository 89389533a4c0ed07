package app.ui.state

import com.callalin.provider.domain.HiddenFileInfo

/**
 * The media preview's state: the album's files in display order, the page shown, whether the bars
 * are shown (isControlsShown) and the slideshow runs (isSlideshowPlaying), and a cloud download's progress.
 */
data class MediaUiState(
    val files: List<HiddenFileInfo> = emptyList(),
    val fileCount: Int = 0,
    val currentPosition: Int = 0,
    val isLoading: Boolean = false,
    val isControlsShown: Boolean = false,
    val isSlideshowPlaying: Boolean = false,
    val sortMode: Int = 3,
    val dirId: String = "",
    val isDownloading: Boolean = false,
    val progress: Int = 0,
)
