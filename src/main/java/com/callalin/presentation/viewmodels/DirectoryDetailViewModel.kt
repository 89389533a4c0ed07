package com.callalin.presentation.viewmodels

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import app.helper.FileSorter
import app.helper.SneakerUtils
import com.callalin.activities.media.MediaPreviewActivity
import com.callalin.lock.app.AppMode
import com.callalin.provider.domain.DirectoryInfo
import com.callalin.provider.domain.HiddenFileInfo
import kotlinx.coroutines.flow.update

class DirectoryDetailViewModel {

    private fun openMediaPreview(context: Context, position: Int, dirId: String) {
        val intent = Intent(context, MediaPreviewActivity::class.java).apply {
            putExtra("pos", position)
            putExtra("dir_id", dirId)
        }
        context.startActivity(intent)
    }

    private fun onAppMode(mode: AppMode) {
        SneakerUtils.logMessage("DirectoryDetailViewModel", "App mode changed to: $mode, refreshing albums.")
        refreshAlbums()
    }

    private suspend fun updateDirectoryInfo(
        directoryInfo: DirectoryInfo,
        newName: String,
    ): Boolean {
        val updated = directoryInfo.copy(nickname = newName)
        return detailsUseCase.updateDirectory(updated)
    }

    private suspend fun updateCustomCover(
        directoryInfo: DirectoryInfo,
        coverUrl: String,
    ): Boolean {
        val updated = directoryInfo.copy(cover = coverUrl)
        val success = detailsUseCase.updateDirectory(updated)
        // This runs even when the directory update fails, so the saved cover URL may differ from
        // the stored directory; the result reports only the directory update.
        detailsUseCase.saveCustomCoverUrl(directoryInfo.dirId, coverUrl)
        return success
    }

    // Picks the first usable location of the first selected file: path, then thumbnail, then url.
    private fun resolveSelectedPath(data: Intent?): String? {
        // The cast yields null when the extra is missing or not an ArrayList, which falls through
        // to null below.
        val selectedList = data?.getSerializableExtra("selected_paths") as? ArrayList<HiddenFileInfo?>
        if (selectedList != null && !SneakerUtils.isListEmpty(selectedList)) {
            val selectedItem = selectedList[0]
            return when {
                !TextUtils.isEmpty(selectedItem?.path) -> selectedItem?.path
                !TextUtils.isEmpty(selectedItem?.thumbUrl) -> selectedItem?.thumbUrl
                !TextUtils.isEmpty(selectedItem?.url) -> selectedItem?.url
                else -> ""
            }
        }
        return null
    }

    private fun loadListSlice(sortOrderId: Int): List<HiddenFileInfo> {
        val sourceList = uiStateFlow.value.items
        return if (sourceList.isNotEmpty()) FileSorter.sortFiles(sourceList, sortOrderId) else emptyList()
    }

    private class CounterIncrementer(private val viewModel: DirectoryDetailViewModel) {
        operator fun invoke(delta: Int) {
            // `update` may rerun this lambda under contention, so it reads the count from `state`.
            // A negative delta lowers the count.
            viewModel.uiState.update { state ->
                state.copy(selectedCount = state.selectedCount + delta)
            }
        }
    }

    private class ProgressUpdater(private val viewModel: DirectoryDetailViewModel) {
        operator fun invoke(progress: Double) {
            viewModel.uiState.update { state ->
                state.copy(transferProgress = progress)
            }
        }
    }

    private class SelectedFileFilter(private val selectedIds: Set<Any?>) {
        fun isSelected(file: HiddenFileInfo): Boolean {
            // Matches on fileId only, so a file with a null fileId counts as selected when the set
            // holds null.
            return selectedIds.contains(file.fileId)
        }
    }
}
