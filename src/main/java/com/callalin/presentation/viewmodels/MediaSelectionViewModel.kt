/*
 * Loads the device's photos and videos from MediaStore into one state flow and tracks which of
 * them are picked. loadMedia queries the image and video collections off the main thread, merges
 * them newest first and keeps any selected file the new query no longer returns. The derived files
 * list then narrows allFiles by folder and by type. Selection is a set of string keys from keyOf,
 * so a file is the same entry whether it comes from the query, the system picker or a reload, and
 * getSelectedMedia matches those keys back against allFiles.
 */
package com.callalin.presentation.viewmodels

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import android.app.Application
import com.callalin.info.MediaFileInfo
import helper.MediaFileReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ALL keeps both kinds; PHOTOS and VIDEOS test MediaFileInfo.isVideo, which query sets from the
 * collection it read rather than from the MIME type.
 */
enum class MediaFilter { ALL, PHOTOS, VIDEOS }

/** The device's photos and videos, the folder and type shown, and what is selected. */
data class MediaSelectionState(
    val isLoading: Boolean = false,
    val allFiles: List<MediaFileInfo> = emptyList(),
    val folders: List<String> = emptyList(),
    val selectedFolder: String? = null,
    val filter: MediaFilter = MediaFilter.ALL,
    val selectedKeys: Set<String> = emptySet(),
    val isWaitingForSettings: Boolean = false,
) {
    /**
     * Recomputed on every read from allFiles. A null selectedFolder matches every folder, so a
     * file with a null folderName only shows when no folder is chosen. For example, folder Camera
     * with PHOTOS keeps a non-video file whose folderName is Camera.
     */
    val files: List<MediaFileInfo>
        get() = allFiles.filter { f ->
            (selectedFolder == null || f.folderName == selectedFolder) &&
                when (filter) {
                    MediaFilter.ALL -> true
                    MediaFilter.PHOTOS -> !f.isVideo
                    MediaFilter.VIDEOS -> f.isVideo
                }
        }

    /**
     * Compares by key rather than by object, so a fresh MediaFileInfo for the same uri counts as
     * selected.
     */
    fun isSelected(file: MediaFileInfo): Boolean = keyOf(file) in selectedKeys
}

/**
 * Uses the uri string when there is one, else the path, else an empty string. Every entry built by
 * query has a content uri, so it is keyed by that uri.
 */
internal fun keyOf(file: MediaFileInfo): String = file.uri?.toString() ?: file.path.orEmpty()

/** Picks device media for MediaSelectionActivity; the selection goes back through MediaListStore. */
class MediaSelectionViewModel(application: Application) : AndroidViewModel(application) {
    private val _state = MutableStateFlow(MediaSelectionState())
    val state: StateFlow<MediaSelectionState> = _state

    fun updatePermissionState(waitingForSettings: Boolean) {
        _state.update { it.copy(isWaitingForSettings = waitingForSettings) }
    }

    fun loadMedia(context: Context) {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }
            // Both queries run on the IO dispatcher. A failed query returns an empty list rather
            // than throwing, so images can still load when videos fail. The merged list is sorted
            // by dateAdded, newest first, with images and videos interleaved.
            val files = withContext(Dispatchers.IO) {
                query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false) +
                    query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true)
            }.sortedByDescending { it.dateAdded }
            // A file from the previous list survives only if it is selected and the new query
            // lacks its key, such as one added by onUriPicked; it goes ahead of the fresh results.
            // Folders come only from the fresh query.
            _state.update { s ->
                // Files picked by uri before a reload stay in the list.
                val picked = s.allFiles.filter { f -> files.none { keyOf(it) == keyOf(f) } && keyOf(f) in s.selectedKeys }
                s.copy(isLoading = false, allFiles = picked + files, folders = files.mapNotNull { it.folderName }.distinct())
            }
        }
    }

    // Reads one collection. The video flag marks every row of it, since the collection, not a
    // column, tells the kind.
    private fun query(context: Context, collection: Uri, video: Boolean): List<MediaFileInfo> {
        val projection = arrayOf(
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
        )
        val files = mutableListOf<MediaFileInfo>()
        try {
            // Columns are read by position, so the projection order above must match the indexes
            // below. A null cursor leaves the list empty.
            context.contentResolver.query(collection, projection, null, null, null)?.use { c ->
                while (c.moveToNext()) {
                    files += MediaFileInfo().apply {
                        // The content uri is the collection uri plus the row id; keyOf uses this
                        // value.
                        uri = ContentUris.withAppendedId(collection, c.getLong(0))
                        name = c.getString(1)
                        size = c.getLong(2)
                        mimeType = c.getString(3)
                        // DATE_ADDED is stored in seconds, so multiplying by 1000 gives
                        // milliseconds: 1234 s becomes 1234000 ms.
                        dateAdded = c.getLong(4) * 1000
                        folderName = c.getString(5)
                        isVideo = video
                    }
                }
            }
        } catch (e: Exception) {
            // No media provider, or access refused: the list stays empty.
        }
        return files
    }

    fun onFileClicked(file: MediaFileInfo) {
        val key = keyOf(file)
        // Toggles the key, so a second click on the same file removes it.
        _state.update { it.copy(selectedKeys = if (key in it.selectedKeys) it.selectedKeys - key else it.selectedKeys + key) }
    }

    fun onSelectionChanged(files: List<MediaFileInfo>, selectionMap: Map<String, Boolean>) {
        _state.update { s ->
            val keys = files.map(::keyOf).toSet()
            // Rewrites the selection only for the given files. Their keys are dropped, then those
            // marked true in selectionMap are added back, and keys of other files stay. With files
            // A and B and map {A: true, C: true}, A is selected, B is not, and C is ignored by the
            // intersect.
            s.copy(selectedKeys = (s.selectedKeys - keys) + selectionMap.filterValues { it }.keys.intersect(keys))
        }
    }

    /** A file picked with the system picker joins the list, selected. */
    fun onUriPicked(uri: Uri) {
        // A null result from the reader leaves the state unchanged. Otherwise the file goes first
        // in allFiles and is already selected.
        val info = MediaFileReader.readMediaInfo(getApplication(), uri, isFromCamera = false) ?: return
        _state.update { it.copy(allFiles = listOf(info) + it.allFiles, selectedKeys = it.selectedKeys + keyOf(info)) }
    }

    fun clearSelection() = _state.update { it.copy(selectedKeys = emptySet()) }

    // Adds only the files that pass the current folder and type filter; earlier selections outside
    // it stay.
    fun selectAll() = _state.update { s -> s.copy(selectedKeys = s.selectedKeys + s.files.map(::keyOf)) }

    // Removes only the visible files' keys; selections hidden by the filter survive.
    fun deselectAll() = _state.update { s -> s.copy(selectedKeys = s.selectedKeys - s.files.map(::keyOf).toSet()) }

    fun setFilter(filter: MediaFilter) = _state.update { it.copy(filter = filter) }

    fun selectFolder(folder: String?) = _state.update { it.copy(selectedFolder = folder) }

    // Both refresh and reload load through the application context, not an activity.
    fun refresh() = loadMedia(getApplication())

    fun reload() = loadMedia(getApplication())

    // Returns files in allFiles order (picked extras, then newest first), not in the order they
    // were clicked.
    fun getSelectedMedia(): List<MediaFileInfo> = _state.value.let { s -> s.allFiles.filter { s.isSelected(it) } }
}
