/*
 * Keeps the UI state for a pager-style viewer over one directory's hidden media files and turns
 * user actions into state changes and one-shot events. initialize reads the start position and
 * directory id from the launching Intent, seeds MediaUiState and calls reloadMedias, which loads,
 * sorts and publishes the list. A ContentObserver registered at construction turns provider
 * changes into debounced reloads until onCleared unregisters it. Unhide, export and delete run in
 * viewModelScope against FileRepository, set isLoading around the call and report through the
 * events LiveData; delete and the plain unhide path also drop the file from the in-memory list and
 * send a local broadcast with its path.
 */
package com.callalin.presentation.viewmodels

import android.app.Application
import android.content.ContentResolver
import android.content.Intent
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.directory.DirectoryRepository2
import app.helper.FileSorter
import app.helper.SneakerUtils
import app.ui.state.MediaUiState
import com.zenvaro.terence.sneaker.R
import com.callalin.application.SneakerApplication
import com.callalin.data.repository.directory.DirectoryRepository
import com.callalin.provider.domain.HiddenFileInfo
import util.FileUtils
import listener.DownloadListener
import model.FileMode
import repository.FileRepository
import kotlinx.coroutines.launch
import provider.MediaUris
import provider.ProviderContract

/**
 * The two repositories come from the constructor, while the Application and its ContentResolver
 * are taken from the application object's static getter.
 */
class MediaViewModel(
    private val fileRepository: FileRepository,
    private val directoryRepository: DirectoryRepository) : ViewModel() {
    companion object
    private var contentObserver: ContentObserver? = null
    /**
     * Only setInitialized sets this; initialize leaves it false, so callers that rely on
     * isInitialized must call setInitialized themselves.
     */
    private var initialized = false
    private val application: Application = SneakerApplication.getApplication()
    /**
     * Starts with a default MediaUiState so the value is non-null before initialize runs.
     */
    private val _uiState = MutableLiveData(MediaUiState())
    private val uiStateLiveData: LiveData<MediaUiState> = _uiState
    private val contentResolver: ContentResolver = SneakerApplication.getApplication().contentResolver
    /**
     * Main-looper handler used both as the observer's callback handler and as the debounce queue,
     * so onChange and the reload both run on the main thread, where LiveData values are set
     * directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * With this delay, changes arriving 100 ms apart produce one reload, 300 ms after the last of
     * them.
     */
    private val debounceDelayMs: Long = 300
    /**
     * Holds only the latest event; setting a new one replaces any event an observer has not yet
     * handled.
     */
    private val _events = MutableLiveData<MediaEvent>()
    private val eventsLiveData: LiveData<MediaEvent> = _events

    /**
     * Kept in a field so the same instance can be cancelled by removeCallbacks in both onChange
     * and stopObserving.
     */
    private val reloadRunnable = Runnable {
        SneakerUtils.logMessage("MediaViewModel", "Debounced onChange executing: Reloading medias.")
        reloadMedias()
    }

    /**
     * Set by initialize from the "dir_id" extra and read by every reloadMedias call, including
     * those the observer triggers.
     */
    private var dirId : String = ""

    /**
     * The observer is registered before initialize has set dirId, so a change that arrives first
     * reloads with whatever dirId holds then.
     */
    init {
        registerContentObserver()
    }

    /**
     * Cancels a pending debounced reload first so none runs after clearing, then unregisters and
     * nulls the field so registerContentObserver could register again.
     */
    private fun stopObserving() {
        handler.removeCallbacks(reloadRunnable)
        contentObserver?.let {
            contentResolver.unregisterContentObserver(it)
            contentObserver = null
            SneakerUtils.logMessage("MediaViewModel", "Media ContentObserver unregistered")
        }
    }

    /**
     * Read-modify-write helper: block receives the current state, or a default one if the value is
     * null, and returns the copy to publish.
     */
    private fun updateState(block: (MediaUiState) -> MediaUiState) {
        _uiState.value = block(_uiState.value ?: MediaUiState())
    }

    /**
     * Captures currentPosition before launching, so the kept position is the one at request time;
     * an empty result sends Empty and leaves the previous files in the state.
     */
    private fun reloadMedias() {
        updateState { it.copy(isLoading = true) }
        val currentPosition = uiState.value?.currentPosition ?: 0
        viewModelScope.launch {
            val newFileList = directoryRepository.loadFilesFromDirectory(getContext(), dirId)
            updateState { it.copy(isLoading = false) }

            if (newFileList.isEmpty()) {
                _events.value = MediaEvent.Empty
                return@launch
            }

            // Sort mode is read from the state at this point; 3 is used only if the state is null.
            val sortedList = FileSorter.sortFiles(newFileList, uiState.value?.sortMode ?: 3)

            // Out-of-range positions reset to the start rather than clamping, e.g. position 7 with
            // 5 sorted files becomes 0, not 4.
            val finalPosition = if (currentPosition < sortedList.size) currentPosition else 0

           updateState {
               it.copy(
                   files = sortedList,
                   currentPosition = finalPosition,
                   fileCount = sortedList.size
               )
           }
        }
    }

    /**
     * Registers at most once; notifyForDescendants is true, so changes to any URI under
     * MediaUris.CONTENT_URI count. If registration throws, the field is reset and the viewer runs
     * without automatic reloads.
     */
    private fun registerContentObserver() {
        if (contentObserver == null) {
            contentObserver = object : ContentObserver(handler) {
                // Each change cancels the queued reload and re-posts it, restarting the 300 ms
                // wait.
                override fun onChange(selfChange: Boolean) {
                    handler.removeCallbacks(reloadRunnable)
                    SneakerUtils.logMessage("MediaViewModel", "Media ContentObserver onChange triggered. Debouncing reload.")
                    handler.postDelayed(reloadRunnable, debounceDelayMs)
                }
            }
            try {
                contentResolver.registerContentObserver(
                    MediaUris.CONTENT_URI, true, contentObserver!!
                )
                SneakerUtils.logMessage(
                    "MediaViewModel",
                    "Media ContentObserver registered for URI: ${ProviderContract.AUTHORITY}"
                )
            } catch (e: Exception) {
                Log.e("MediaViewModel", "Error registering ContentObserver", e)
                contentObserver = null
            }
        }
    }

    /**
     * Sends nothing for a null or empty path; the broadcast stays within the app process and
     * carries the path under "deleted_path".
     */
    private fun broadcastImageDeleted(path: String) {
        if (!TextUtils.isEmpty(path)) {
            val intent = Intent("com.callalin_gif.secret_gallery.IMG_DELETED")
            intent.putExtra("deleted_path", path)
            LocalBroadcastManager.getInstance(application).sendBroadcast(intent)
        }
    }

    /**
     * These emitters only publish an event; the observer of events performs the hide, unhide,
     * share or info action.
     */
    fun emitHideEvent(file: HiddenFileInfo) {
        _events.value = MediaEvent.HideEvent(file)
    }

    fun emitUnhideEvent(file: HiddenFileInfo) {
        _events.value = MediaEvent.UnhideEvent(file)
    }

    fun requestShare(file: HiddenFileInfo) {
        _events.value = MediaEvent.Share(file)
    }

    fun showInfo(file: HiddenFileInfo) {
        _events.value = MediaEvent.Info(file)
    }

    fun setControlsShown(enabled: Boolean) {
        updateState { it.copy(isControlsShown = enabled) }
    }

    fun toggleSlideshow() {
        updateState { it.copy(isSlideshowPlaying = !it.isSlideshowPlaying) }
    }

    /**
     * The directory id comes from the state's dirId at call time, not from the dirId field. A
     * failed Result gives an Error event; on success the value is read as an array whose index 0
     * is a list counted as successes and index 1 a list of files still needing a follow-up step.
     */
    fun unhideFile(file: HiddenFileInfo, mode: FileMode) {
        val context = application.applicationContext
        val id = uiStateLiveData.value?.dirId ?: ""
        viewModelScope.launch {
            updateState { it.copy(isLoading = true) }

            try {
                val result = fileRepository.unhideFiles(
                    id = id,
                    selectedFiles = listOf(file),
                    mode = mode,
                )

                if (result.exceptionOrNull() != null) {
                    _events.value = MediaEvent.Error(result.exceptionOrNull()!!)
                    updateState { it.copy(isLoading = false) }
                } else {
                    // Extract results
                    val resultData = result.getOrNull() as? Array<*>
                    // The as? casts turn any other result shape into null, which takes the else
                    // branch below.
                    val files = resultData?.getOrNull(1) as? List<*>
                    val success = resultData?.getOrNull(0) as? List<*>

                    // Example: index 1 holds 3 files and index 0 holds 1, so the hint is formatted
                    // with 1 and 3; files that have non-empty ids go into a Confirm event carrying
                    // "unhide", the directory id, those ids and the mode name.
                    if (files != null && files.isNotEmpty()) {
                        updateState { it.copy(isLoading = false) }
                        val exportFiles = files.filterIsInstance<HiddenFileInfo>()
                            .mapNotNull { it.fileId }
                            .filter { it.isNotEmpty() }
                        val message = context.getString(
                            R.string.unide_and_undownload_hint,
                            success?.size ?: 0,
                            files.size
                        )
                        if (exportFiles.isEmpty()) {
                            _events.value = MediaEvent.ShowMessage(message)
                        } else {
                            _events.value = MediaEvent.Confirm(
                                "unhide",
                                id,
                                exportFiles,
                                mode.name,
                                success?.size ?: 0,
                                files.size,
                                message
                            )
                        }
                    } else {
                        // Otherwise the unhide counts as complete for this single file, so 1 is
                        // passed as the count string.
                        val message = context.getString(R.string.cancel_folder_hint, 1.toString())
                        if (!TextUtils.isEmpty(file.path)) {
                            broadcastImageDeleted(file.path)
                        }
                        // Update local state
                        uiState.value?.let { currentState ->
                            val mutableFiles = currentState.files.toMutableList()
                            // Removes the first element equal to file by HiddenFileInfo.equals;
                            // with no match the list and count stay unchanged.
                            mutableFiles.remove(file)

                            updateState {
                                it.copy(
                                    files = mutableFiles,
                                    fileCount = mutableFiles.size,
                                    isLoading = false
                                )
                            }

                            // Removing the last file sends Empty instead of the message.
                            if (mutableFiles.isEmpty()) {
                                _events.value = MediaEvent.Empty
                            } else {
                                _events.value = MediaEvent.ShowMessage(message)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Exceptions thrown by the repository end the same way as a failed Result: an
                // Error event and isLoading cleared.
                _events.value = MediaEvent.Error(e)
                updateState { it.copy(isLoading = false) }
            }
        }
    }

    /**
     * Used by reloadMedias as the context for the directory query.
     */
    fun getContext(): Application {
        return application
    }

    /**
     * Not run in a coroutine; the state is set to downloading at progress 0 before the request
     * starts, and the listener callbacks update it afterwards.
     */
    fun downloadFile(file: HiddenFileInfo) {
        val context = application.applicationContext
        updateState { it.copy(isDownloading = true, progress = 0) }

        fileRepository.download(file, object : DownloadListener {
            override fun onComplete() {
                val message = context.getString(R.string.download_completed)
                _events.value = MediaEvent.DownloadComplete(message)
                // Completion forces progress to 100 whatever the last reported value was.
                updateState { it.copy(isDownloading = false, progress = 100) }

                currentFile?.let {
                    if (it.fileId == file.fileId) {
                    }
                }
            }

            override fun onError(code: Int, msg: String) {
                SneakerUtils.logMessage("MediaViewModel", "onError: $msg code: $code")
                _events.value = MediaEvent.Error(Exception(msg))
                // An error clears the downloading flag and resets progress to 0.
                updateState { it.copy(isDownloading = false, progress = 0) }
            }

            override fun onProgress(progress: Int) {
                // Reported progress is clamped, e.g. 120 becomes 100 and -5 becomes 0.
                updateState { it.copy(progress = progress.coerceIn(0, 100)) }
            }
        })
    }

    /**
     * Same Result handling as unhideFile, but isLoading is cleared as soon as the call succeeds,
     * Confirm carries "export" with no mode, and the file list is never changed.
     */
    fun exportFile(file: HiddenFileInfo) {
        val context = application.applicationContext
        val id = uiStateLiveData.value?.dirId ?: ""
        viewModelScope.launch {
            updateState { it.copy(isLoading = true) }

            try {
                val result = fileRepository.exportFiles(
                    id = id,
                    selectedFiles = listOf(file),
                )

                if (result.exceptionOrNull() != null) {
                    _events.value = MediaEvent.Error(result.exceptionOrNull()!!)
                    updateState { it.copy(isLoading = false) }
                } else {
                    updateState { it.copy(isLoading = false) }

                    // Extract results
                    val resultData = result.getOrNull() as? Array<*>
                    val files = resultData?.getOrNull(1) as? List<*>
                    val success = resultData?.getOrNull(0) as? List<*>

                    if (files != null && files.isNotEmpty()) {
                        val exportFiles = files.filterIsInstance<HiddenFileInfo>()
                            .mapNotNull { it.fileId }
                            .filter { it.isNotEmpty() }
                        val message = context.getString(
                            R.string.export_and_undownload_hint,
                            success?.size ?: 0,
                            files.size
                        )
                        if (exportFiles.isEmpty()) {
                            _events.value = MediaEvent.ShowMessage(message)
                        } else {
                            _events.value = MediaEvent.Confirm(
                                "export",
                                id,
                                exportFiles,
                                null,
                                success?.size ?: 0,
                                files.size,
                                message
                            )
                        }
                    } else {
                        // An empty or unreadable list of pending files is treated as a full
                        // export.
                        _events.value =
                            MediaEvent.ShowMessage(context.getString(R.string.exported_successfully))
                    }
                }
            } catch (e: Exception) {
                _events.value = MediaEvent.Error(e)
                updateState { it.copy(isLoading = false) }
            }
        }
    }

    /**
     * Clamps the stored position into range, e.g. position 9 with 4 files returns the file at
     * index 3; null if there is no state or the list is empty.
     */
    val currentFile: HiddenFileInfo?
        get() {
            val state = uiState.value ?: return null
            if (state.files.isEmpty()) return null
            val validIndex = state.currentPosition.coerceIn(0, state.files.size - 1)
            return state.files[validIndex]
        }

    /**
     * Read-only view of the event stream for observers.
     */
    val events: LiveData<MediaEvent>
        get() = eventsLiveData

    /**
     * Stopping here keeps the resolver from calling the observer after the ViewModel is gone.
     */
    override fun onCleared() {
        super.onCleared()
        stopObserving()
    }

    val uiState: LiveData<MediaUiState>
        get() = uiStateLiveData

    /**
     * Queries the folder by destdir_id synchronously on the calling thread; returns the file name
     * taken from src_path, the folder's name, and a type derived from that folder name.
     */
    fun buildFolderInfo(file: HiddenFileInfo): Triple<String, String?, String?> {
        val context = application.applicationContext
        val path: String? = file.src_path

        val folder = DirectoryRepository2.getInstance()
            .queryFolderById(context.contentResolver, file.destdir_id)

        val folderName = folder.directoryName
        val fileName = FileUtils.getFileName(path)
        val folderType = FileUtils.getFileType(folderName)

        return Triple(fileName, folderName, folderType)
    }

    /**
     * Replaces the whole state instead of copying it, so fields set earlier are discarded; a
     * missing "pos" gives 0 and a missing "dir_id" gives an empty id.
     */
    fun initialize(intent: Intent) {
        val initialPosition = intent.getIntExtra("pos", 0)
        dirId = intent.getStringExtra("dir_id").orEmpty()
        SneakerUtils.logMessage("MediaViewModel", "initialPosition: $initialPosition")

        // Asks FileSorter for the sort mode with argument 3, the same value reloadMedias falls
        // back to.
        val currentSortMode = FileSorter.getSortMode(3)
        SneakerUtils.logMessage("MediaViewModel", "Sort mode: $currentSortMode")

        _uiState.value = MediaUiState(
            currentPosition = initialPosition,
            sortMode = currentSortMode,
            dirId = dirId
        )

        reloadMedias()
    }

    fun isInitialized() = initialized

    /**
     * A failed Result gives an Error event; a true value leads to a message, a broadcast and
     * removal from the list, and false gives the copy_fail message.
     */
    fun deleteFile(file: HiddenFileInfo) {
        val context = application.applicationContext
        viewModelScope.launch {
            updateState { it.copy(isLoading = true) }

            try {
                val result = fileRepository.deleteHiddenFile(file)

                if (result.exceptionOrNull() != null) {
                    _events.value = MediaEvent.Error(result.exceptionOrNull()!!)
                    updateState { it.copy(isLoading = false) }
                } else if (result.getOrNull() as Boolean) {
                    val message = context.getString(R.string.del_dir_hint, 1.toString())
                    if (!TextUtils.isEmpty(file.path)) {
                        broadcastImageDeleted(file.path)
                    }

                    // The message goes out before the list changes, so an Empty event, if sent,
                    // replaces it.
                    _events.value = MediaEvent.ShowMessage(message)

                    // Update local state
                    uiState.value?.let { currentState ->
                        val mutableFiles = currentState.files.toMutableList()
                        mutableFiles.remove(file)

                        updateState {
                            it.copy(
                                files = mutableFiles,
                                fileCount = mutableFiles.size,
                                isLoading = false,
                            )
                        }

                        if (mutableFiles.isEmpty()) {
                            _events.value = MediaEvent.Empty
                        }
                    }
                } else {
                    _events.value = MediaEvent.ShowMessage(context.getString(R.string.copy_fail))
                    updateState { it.copy(isLoading = false) }
                }
            } catch (e: Exception) {
                _events.value = MediaEvent.Error(e)
                updateState { it.copy(isLoading = false) }
            }
        }
    }

    // Điều khiển khởi tạo
    fun setInitialized() {
        initialized = true
    }

    /**
     * Ignored when there are no files; otherwise clamped, e.g. page -1 becomes 0 and page 10 with
     * 6 files becomes 5.
     */
    fun setCurrentPosition(page: Int) {
        val state = uiState.value ?: return
        if (state.files.isEmpty()) return
        val validPage = page.coerceIn(0, state.files.size - 1)
        updateState { it.copy(currentPosition = validPage) }
    }
}
