/*
 * Keeps the album screen's whole state in one immutable value that each change replaces with a
 * copy, published as a StateFlow, and sends one-time events (toasts, dialogs, prompts, closing)
 * through a buffered channel. The screen must call loadDirectory first: it records the open
 * directory, which refreshAlbums, adding, exporting and unhiding all need, and without it they do
 * nothing or return early. Each action runs in viewModelScope, calls the use case or a repository,
 * reports the outcome as an event, then reloads the album through refreshAlbums. After a
 * directory-repository write, awaitRepository waits for the repository's serial executor before
 * reporting. Later app lock-state changes also trigger a reload.
 */
package com.callalin.presentation.viewmodels

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.directory.FileDbHelper
import app.helper.FileSorter
import app.helper.PreferenceStore
import app.helper.SneakerUtils
import com.callalin.data.repository.directory.DirectoryDetailsUseCase
import com.callalin.data.repository.directory.DirectoryRepository
import com.callalin.lock.app.AppLockManager
import com.callalin.lock.app.AppMode
import com.callalin.provider.domain.DirectoryInfo
import com.callalin.provider.domain.HiddenFileInfo
import com.zenvaro.terence.sneaker.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import repository.FileRepository
import kotlin.coroutines.resume

/**
 * The album detail: the album's files (a page at a time) and sub-albums, the selection and what is
 * done with it, and the actions on a sub-album (rename, cover, lock, move, unhide, delete).
 */
class DirectoryDetailViewModel(
    private val detailsUseCase: DirectoryDetailsUseCase,
    private val directoryRepository: DirectoryRepository,
    private val fileRepository: FileRepository,
) : ViewModel() {

    /**
     * The sort mode comes from FileSorter.getSortMode(3), and the layout comes from preferences
     * under KEY_LIST_VIEW, which is false when nothing was saved; toggleLayout writes the same
     * key.
     */
    private val uiStateFlow = MutableStateFlow(
        DirectoryDetailState(
            sortOption = FileSorter.getSortMode(3),
            isListView = PreferenceStore.getInstance().getBoolean(KEY_LIST_VIEW, false),
        )
    )
    val uiState: StateFlow<DirectoryDetailState> = uiStateFlow.asStateFlow()

    /**
     * With a BUFFERED channel, send returns at once until the buffer fills; checkStorage uses
     * trySend, which drops the event if the buffer is full. receiveAsFlow gives each event to one
     * collector only, and never replays it.
     */
    private val eventChannel = Channel<DirectoryDetailEvent>(Channel.BUFFERED)
    val events: Flow<DirectoryDetailEvent> = eventChannel.receiveAsFlow()

    /**
     * This is the directory from the last loadDirectory call and stays null until then;
     * refreshAlbums, onFileClick, adding files, export, unhide and afterDirectoryGone all read it.
     */
    private var directory: DirectoryInfo? = null

    init {
        viewModelScope.launch {
            // drop(1) skips the first value the lock-state flow emits, so only later mode changes
            // call onAppMode and reload the album.
            AppLockManager.lockStateFlow().drop(1).collect { onAppMode(it) }
        }
    }

    // ---- load and paging ----

    fun loadDirectory(dir: DirectoryInfo) {
        // It is set before launching so that refreshAlbums, called right after an action, reloads
        // this directory.
        directory = dir
        viewModelScope.launch {
            uiStateFlow.update { it.copy(directory = dir, isLoading = true) }
            // Files are loaded with the sort option current at this moment, then albums are loaded
            // one after the other.
            val items = detailsUseCase.loadFiles(dir.dirId, uiStateFlow.value.sortOption)
            val albums = detailsUseCase.loadAlbums(dir.dirId)
            // The same number of files stays visible as before, at least one page: 130 visible
            // files stay 130 after a reload, and 10 become 60. The selection keeps only files that
            // are still in the new list. isEmpty is true only when both files and albums are
            // empty.
            uiStateFlow.update { state ->
                val shown = maxOf(PAGE_SIZE, state.files.size)
                state.copy(
                    items = items,
                    files = items.take(shown),
                    albums = albums,
                    isLoading = false,
                    isLoadingMore = false,
                    isEmpty = items.isEmpty() && albums.isEmpty(),
                    selectedFiles = state.selectedFiles.filter { it in items },
                )
            }
        }
    }

    /**
     * Reloading reruns loadDirectory for the open directory; when none has been loaded yet it does
     * nothing.
     */
    private fun refreshAlbums() {
        directory?.let { loadDirectory(it) }
    }

    /** Shows the next page of the album's files, when there is one. */
    fun loadMore() {
        val state = uiStateFlow.value
        // Example: with 150 items and 120 visible, the next call shows min(180, 150) = 150, and
        // any later call returns here.
        if (state.isLoadingMore || state.files.size >= state.items.size) return
        uiStateFlow.update { it.copy(isLoadingMore = true) }
        // Paging only slices the list already in memory, and both updates run synchronously, so
        // isLoadingMore is true only between them.
        uiStateFlow.update { it.copy(files = it.items.take(it.files.size + PAGE_SIZE), isLoadingMore = false) }
    }

    /**
     * The index is only logged; the guard in loadMore decides whether a page is added.
     */
    fun checkLoadMoreOnScroll(lastVisibleIndex: Int) {
        SneakerUtils.logMessage(TAG, "Approaching end. Last visible index: $lastVisibleIndex. Triggering load more.")
        loadMore()
    }

    // ---- selection, layout, sort ----

    fun toggleSelectionMode() {
        // Entering or leaving selection mode both start with an empty selection.
        uiStateFlow.update {
            it.copy(isSelectionMode = !it.isSelectionMode, selectedFiles = emptyList(), selectedCount = 0)
        }
    }

    /**
     * The file is added or removed by list equality. Selection mode is forced on, so removing the
     * last file leaves the mode on with a count of 0.
     */
    fun toggleSelection(file: HiddenFileInfo) {
        uiStateFlow.update { state ->
            val selected = if (file in state.selectedFiles) state.selectedFiles - file else state.selectedFiles + file
            state.copy(isSelectionMode = true, selectedFiles = selected, selectedCount = selected.size)
        }
    }

    fun selectAll() {
        // Only the visible pages are selected, not all items: with 150 items and 60 visible, 60
        // are selected.
        uiStateFlow.update { it.copy(selectedFiles = it.files, selectedCount = it.files.size) }
    }

    fun clearSelection() {
        uiStateFlow.update { it.copy(selectedFiles = emptyList(), selectedCount = 0) }
    }

    fun toggleLayout() {
        val listView = !uiStateFlow.value.isListView
        // The choice is saved before the state changes, so the next screen opens with the same
        // layout.
        PreferenceStore.getInstance().putBoolean(KEY_LIST_VIEW, listView)
        uiStateFlow.update { it.copy(isListView = listView) }
    }

    /**
     * The mode is saved in FileSorter, then the items already loaded are re-sorted in memory with
     * no reload. The visible count is kept and is at least one page.
     */
    fun setSortOption(option: Int) {
        FileSorter.setSortMode(option)
        uiStateFlow.update { it.copy(sortOption = option) }
        val sorted = sortedItems(option)
        uiStateFlow.update { it.copy(items = sorted, files = sorted.take(maxOf(PAGE_SIZE, it.files.size))) }
    }

    fun emptyStateImage(): Int = R.drawable.ic_dir_empty

    /** A tap on a file: in selection mode it is (un)selected, otherwise it opens in the preview. */
    fun onFileClick(context: Context, file: HiddenFileInfo) {
        if (uiStateFlow.value.isSelectionMode) {
            toggleSelection(file)
        } else {
            // The position is the file's index in the full items list (-1 if it is absent). An
            // empty id is passed when no directory is loaded.
            openMediaPreview(context, uiStateFlow.value.items.indexOf(file), directory?.dirId ?: "")
        }
    }

    // ---- adding files ----

    fun addFiles(context: Context, media: List<*>) {
        // Nothing happens until a directory is loaded.
        val dir = directory ?: return
        viewModelScope.launch {
            val result = fileRepository.hideFiles(context.applicationContext, dir.dirId, media)
            // On success the count from the result goes into the message; any failure gets one
            // generic message.
            val message = result.fold(
                { context.getString(R.string.dir_detail_hidden, it) },
                { context.getString(R.string.dir_detail_hide_failed) }
            )
            eventChannel.send(DirectoryDetailEvent.HideResult(message, false))
            // The album reloads whether hiding succeeded or failed.
            refreshAlbums()
        }
    }

    fun addCapturedMedia(context: Context, media: List<com.callalin.info.MediaFileInfo>) {
        val dir = directory ?: return
        viewModelScope.launch {
            // Any exception from saving becomes the failure toast. The success toast counts the
            // files requested, media.size.
            try {
                fileRepository.saveMediaToDirectory(dir.dirId, media)
                toast(context.getString(R.string.dir_detail_hidden, media.size))
            } catch (e: Exception) {
                toast(context.getString(R.string.dir_detail_hide_failed))
            }
            refreshAlbums()
        }
    }

    // ---- cover ----

    fun onCoverSelected(activity: Activity, dir: DirectoryInfo, data: Intent?) {
        // Returns silently when the intent holds no selection. A selected item with no usable
        // location yields "", which is still saved as the cover.
        val path = resolveSelectedPath(data) ?: return
        updateCover(dir, path, activity)
    }

    fun updateCover(dir: DirectoryInfo, coverUrl: String?, activity: Activity) {
        viewModelScope.launch {
            // A null cover is stored as "". The Boolean result is ignored, so the toast and reload
            // always follow.
            updateCustomCover(dir, coverUrl ?: "")
            toast(activity.getString(R.string.dir_detail_cover_set))
            refreshAlbums()
        }
    }

    // ---- moving ----

    fun moveSelectedFiles(context: Context, dirId: String, dirName: String) {
        // The selection is read once, before launching, so changes made during the move do not
        // affect it.
        val selected = uiStateFlow.value.selectedFiles
        if (selected.isEmpty()) return
        viewModelScope.launch {
            showProgress(context.getString(R.string.dir_detail_move), selected.size)
            // A failed move counts as 0 moved, so every selected file is reported as failed.
            // Example: 10 selected and 7 moved give a partial result with 3 failed.
            val moved = fileRepository.moveFiles(context.applicationContext, selected, dirId).getOrDefault(0)
            hideProgress()
            reportCounts(context, context.getString(R.string.dir_detail_moved, moved, dirName), selected.size - moved)
            uiStateFlow.update { it.copy(isSelectionMode = false, selectedFiles = emptyList(), selectedCount = 0) }
            refreshAlbums()
        }
    }

    fun moveDirectory(activity: Activity, dir: DirectoryInfo, dirId: String, dirName: String) {
        viewModelScope.launch {
            // A missing target or the album itself as target is rejected before any write.
            if (dirId.isEmpty() || dirId == dir.dirId) {
                toast(activity.getString(R.string.please_select_dir))
                return@launch
            }
            // Only parentDirId changes in the copy. awaitRepository then waits for the
            // repository's serial executor before the toast and the follow-up step.
            directoryRepository.moveDirectory(activity.applicationContext, dir.copy(parentDirId = dirId))
            awaitRepository()
            toast(activity.getString(R.string.dir_detail_album_moved, dirName))
            // Moving the open album closes the screen; moving a sub-album only reloads the list.
            afterDirectoryGone(dir)
        }
    }

    // ---- lock ----

    fun lockDirectory(dir: DirectoryInfo, password: String, activity: Activity) {
        viewModelScope.launch {
            // The password goes to the repository as given; it is not checked here.
            directoryRepository.setDirectoryPassword(activity.applicationContext, dir.dirId, password)
            awaitRepository()
            toast(activity.getString(R.string.dir_detail_locked))
            refreshAlbums()
        }
    }

    fun removeLock(dir: DirectoryInfo, password: String, activity: Activity) {
        viewModelScope.launch {
            directoryRepository.cancelDirectoryPassword(activity.applicationContext, dir.dirId, password)
            awaitRepository()
            toast(activity.getString(R.string.dir_detail_unlocked))
            refreshAlbums()
        }
    }

    /**
     * This simply forwards to removeLock with the previous password.
     */
    fun removeAlbumPassword(dir: DirectoryInfo, previousPassword: String, activity: Activity) =
        removeLock(dir, previousPassword, activity)

    /**
     * Only logs; it changes no state.
     */
    fun onLockVerified(dir: DirectoryInfo) {
        SneakerUtils.logMessage(TAG, "lock verified for ${dir.dirId}")
    }

    // ---- album and file actions ----

    fun createAlbum(album: DirectoryInfo, activity: Activity) {
        viewModelScope.launch {
            // Blank names, including whitespace-only ones, are rejected before anything is
            // written.
            if (album.directoryName.isBlank()) {
                toast(activity.getString(R.string.dir_detail_name_empty))
                return@launch
            }
            directoryRepository.createDirectory(activity.applicationContext, album)
            awaitRepository()
            toast(activity.getString(R.string.dir_detail_album_created))
            refreshAlbums()
        }
    }

    fun renameDirectory(dir: DirectoryInfo, newName: String, activity: Activity) {
        viewModelScope.launch {
            if (newName.isBlank()) {
                toast(activity.getString(R.string.dir_detail_name_empty))
                return@launch
            }
            // The use case writes the new name first. The repository rename and the toast follow
            // only if it returns true, while the reload runs in every case.
            if (updateDirectoryInfo(dir, newName)) {
                directoryRepository.updateDirectoryName(activity.applicationContext, dir.copy(directoryName = newName))
                awaitRepository()
                toast(activity.getString(R.string.dir_detail_renamed))
            }
            refreshAlbums()
        }
    }

    fun deleteSelected(context: Context) {
        val selected = uiStateFlow.value.selectedFiles
        if (selected.isEmpty()) return
        viewModelScope.launch {
            showProgress(context.getString(R.string.dir_detail_delete), selected.size)
            var deleted = 0
            // Files are deleted one at a time. A failed result counts as not deleted, and
            // progressCurrent advances after each file. Example: 5 selected and 4 deleted give a
            // partial result with 1 failed.
            selected.forEachIndexed { i, file ->
                if (fileRepository.deleteHiddenFile(file).getOrDefault(false)) deleted++
                uiStateFlow.update { it.copy(progressCurrent = i + 1) }
            }
            hideProgress()
            reportCounts(context, context.getString(R.string.dir_detail_deleted, deleted), selected.size - deleted)
            uiStateFlow.update { it.copy(isSelectionMode = false, selectedFiles = emptyList(), selectedCount = 0) }
            refreshAlbums()
        }
    }

    fun deleteDirectory(context: Context, dir: DirectoryInfo) {
        viewModelScope.launch {
            // The album's files are removed through FileDbHelper on the IO dispatcher before the
            // directory itself is trashed.
            withContext(Dispatchers.IO) {
                FileDbHelper.getInstance().deleteFilesInDirectory(context.contentResolver, dir.dirId, true)
            }
            directoryRepository.trashDirectory(context.applicationContext, dir)
            awaitRepository()
            toast(context.getString(R.string.dir_detail_album_deleted))
            afterDirectoryGone(dir)
        }
    }

    fun exportSelected(context: Context, target: String) {
        val selected = uiStateFlow.value.selectedFiles
        // Checks run in order: empty selection, then storage access (which may send the permission
        // event), then the loaded directory.
        if (selected.isEmpty() || !checkStorage(context)) return
        val dirId = directory?.dirId ?: return
        viewModelScope.launch {
            showProgress(context.getString(R.string.dir_detail_export), selected.size)
            val result = fileRepository.exportFiles(dirId, selected, target)
            hideProgress()
            // The operation name "export" and the target path travel with the cloud follow-up
            // prompt.
            onTransferResult(context, "export", dirId, target, result) { done ->
                context.getString(R.string.dir_detail_exported, done, target)
            }
        }
    }

    fun unhideSelected(context: Context) {
        val selected = uiStateFlow.value.selectedFiles
        if (selected.isEmpty() || !checkStorage(context)) return
        val dirId = directory?.dirId ?: return
        unhide(context, dirId, selected)
    }

    fun unhideDirectory(context: Context, dir: DirectoryInfo) {
        if (!checkStorage(context)) return
        viewModelScope.launch {
            // The file list is loaded in this coroutine, and unhide then launches its own
            // coroutine for the transfer.
            unhide(context, dir.dirId, directoryRepository.loadFilesFromDirectory(context, dir.dirId))
        }
    }

    /**
     * The caller has already checked storage access; this shows progress, unhides, and hands the
     * result to onTransferResult.
     */
    private fun unhide(context: Context, dirId: String, files: List<HiddenFileInfo>) {
        viewModelScope.launch {
            showProgress(context.getString(R.string.dir_detail_unhide), files.size)
            val result = fileRepository.unhideFiles(dirId, files)
            hideProgress()
            onTransferResult(context, "unhide", dirId, null, result) { done ->
                context.getString(R.string.dir_detail_unhidden, done)
            }
        }
    }

    /** [0] = done, [1] = only in the cloud: those are offered to the cloud follow-up. */
    private suspend fun onTransferResult(
        context: Context,
        operation: String,
        dirId: String,
        destinationPath: String?,
        result: Result<Array<List<HiddenFileInfo>>>,
        doneMessage: (Int) -> String,
    ) {
        val value = result.getOrNull()
        // A failure sends the exception's message, or an empty text when it has none. The
        // selection is cleared and the album reloads on both paths.
        if (value == null) {
            eventChannel.send(DirectoryDetailEvent.Message(result.exceptionOrNull()?.message ?: ""))
        } else {
            val done = value[0]
            val cloudOnly = value[1]
            val message = doneMessage(done.size)
            // Files with a null or empty id are left out, and if no id remains only a toast is
            // shown. Example: 3 cloud-only files with 2 ids give a prompt with 2 ids and a failed
            // count of 3.
            val ids = cloudOnly.mapNotNull { it.fileId }.filter { it.isNotEmpty() }
            if (ids.isNotEmpty()) {
                eventChannel.send(
                    DirectoryDetailEvent.CloudFollowUpPrompt(
                        operation, dirId, ids, destinationPath, done.size, cloudOnly.size,
                        message + "\n" + context.getString(R.string.dir_detail_failed_count, cloudOnly.size)
                    )
                )
            } else {
                toast(message)
            }
        }
        uiStateFlow.update { it.copy(isSelectionMode = false, selectedFiles = emptyList(), selectedCount = 0) }
        refreshAlbums()
    }

    /**
     * It is not a suspend function, so trySend delivers the permission prompt. A false return
     * makes the caller stop.
     */
    private fun checkStorage(context: Context): Boolean {
        if (SneakerUtils.hasStorageAccess(context)) return true
        eventChannel.trySend(
            DirectoryDetailEvent.StoragePermissionRequired(
                context.getString(R.string.dir_detail_storage_title),
                context.getString(R.string.dir_detail_storage_message)
            )
        )
        return false
    }

    /** The album itself went away (moved or deleted): close it; a sub-album: reload the list. */
    private suspend fun afterDirectoryGone(dir: DirectoryInfo) {
        // The directory is compared with the one open on this screen, not with its parent.
        if (dir.dirId == directory?.dirId) {
            eventChannel.send(DirectoryDetailEvent.CloseScreen)
        } else {
            refreshAlbums()
        }
    }

    private suspend fun reportCounts(context: Context, message: String, failed: Int) {
        // Any failure turns the report into a partial-success dialog with the failed count on a
        // second line; otherwise the message is a plain toast.
        if (failed > 0) {
            eventChannel.send(
                DirectoryDetailEvent.PartialResult(
                    context.getString(R.string.partial_success),
                    message + "\n" + context.getString(R.string.dir_detail_failed_count, failed)
                )
            )
        } else {
            toast(message)
        }
    }

    private suspend fun toast(message: String) {
        // Toasts are events too; the screen collecting events shows them.
        eventChannel.send(DirectoryDetailEvent.ShowToast(message))
    }

    private fun showProgress(title: String, total: Int) {
        uiStateFlow.update {
            // The counter restarts at 0 and the total is the number of files. Only deleteSelected
            // advances progressCurrent from here.
            it.copy(showProgress = true, progressTitle = title, progressCurrent = 0, progressTotal = total, progressMessage = "")
        }
    }

    private fun hideProgress() {
        uiStateFlow.update { it.copy(showProgress = false) }
    }

    /** Waits until the repository's local writes queued so far have run. */
    private suspend fun awaitRepository() = suspendCancellableCoroutine<Unit> { cont ->
        directoryRepository.serialExecutor.execute { cont.resume(Unit) }
    }


    private fun openMediaPreview(context: Context, position: Int, dirId: String) {
        // The activity is named by a string, and the preview receives the position and directory
        // id under "pos" and "dir_id".
        val intent = Intent().setClassName(context, "com.callalin.activities.media.MediaPreviewActivity").apply {
            putExtra("pos", position)
            putExtra("dir_id", dirId)
        }
        context.startActivity(intent)
    }

    private fun onAppMode(mode: AppMode) {
        SneakerUtils.logMessage(TAG, "App mode changed to: $mode, refreshing albums.")
        // The mode value is only logged; every change reloads the same way.
        refreshAlbums()
    }

    private suspend fun updateDirectoryInfo(
        directoryInfo: DirectoryInfo,
        newName: String,
    ): Boolean {
        val updated = directoryInfo.copy(directoryName = newName)
        // Returns the use case's result; renameDirectory uses it to decide whether to rename in
        // the repository.
        return detailsUseCase.updateDirectory(updated)
    }

    private suspend fun updateCustomCover(
        directoryInfo: DirectoryInfo,
        coverUrl: String,
    ): Boolean {
        val updated = directoryInfo.copy(coverUrl = coverUrl)
        val success = detailsUseCase.updateDirectory(updated)
        // The custom cover is saved whether or not the directory update succeeded; the method
        // returns the update's result.
        detailsUseCase.saveCustomCoverUrl(directoryInfo.dirId, coverUrl)
        return success
    }

    // Picks the first usable location of the first selected file: path, then thumbnail, then url.
    private fun resolveSelectedPath(data: Intent?): String? {
        // If the extra is missing or has another type, the safe cast gives null and the method
        // returns null.
        val selectedList = data?.getSerializableExtra("selected_paths") as? ArrayList<HiddenFileInfo?>
        if (selectedList != null && !SneakerUtils.isListEmpty(selectedList)) {
            // Only the first selected item is used; a null item falls through to "".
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

    private fun sortedItems(sortOrderId: Int): List<HiddenFileInfo> {
        val sourceList = uiStateFlow.value.items
        // Sorts the items currently in state, so sorting before the first load gives an empty
        // list.
        return if (sourceList.isNotEmpty()) FileSorter.sortFiles(sourceList, sortOrderId) else emptyList()
    }

    private class CounterIncrementer(private val viewModel: DirectoryDetailViewModel) {
        /**
         * Adds delta to selectedCount, so a negative delta lowers it.
         */
        operator fun invoke(delta: Int) {
            viewModel.uiStateFlow.update { state ->
                state.copy(selectedCount = state.selectedCount + delta)
            }
        }
    }

    private class ProgressUpdater(private val viewModel: DirectoryDetailViewModel) {
        /**
         * Stores the given value as transferProgress in the state.
         */
        operator fun invoke(progress: Double) {
            viewModel.uiStateFlow.update { state ->
                state.copy(transferProgress = progress)
            }
        }
    }

    private class SelectedFileFilter(private val selectedIds: Set<Any?>) {
        /**
         * Membership is decided by fileId alone, not by the whole file object.
         */
        fun isSelected(file: HiddenFileInfo): Boolean {
            return selectedIds.contains(file.fileId)
        }
    }

    companion object {
        private const val TAG = "DirectoryDetailViewModel"
        /**
         * PAGE_SIZE is both how many files loadMore adds and the smallest visible count after a
         * reload or sort.
         */
        private const val PAGE_SIZE = 60
        private const val KEY_LIST_VIEW = "directory_detail_list_view"
    }
}
