package com.callalin.presentation.viewmodels

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zenvaro.terence.sneaker.R
import com.callalin.application.SneakerApplication
import com.callalin.data.repository.directory.DirectoryRepository
import com.callalin.lock.app.AppLockManager
import com.callalin.provider.domain.DirectoryInfo
import com.callalin.service.CloudFollowUpWorker
import contract.AlbumContract
import contract.MediaContract
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repository.FileRepository
import app.ui.state.AlbumUiState
import app.ui.state.CloudFollowUpState
import app.ui.state.UploadTransferState
import sync.CloudFollowUp
import sync.PermissionStateSync
import app.helper.OnboardingManager
import app.helper.PreferenceStore
import app.helper.PremiumHelper
import app.helper.SneakerUtils

/**
 * Backs the album list screen. It holds UI state in uiStateFlow and one-off events in actionFlow,
 * and reloads on provider changes, lock changes and permission changes.
 */
class AlbumViewModel(
    private val directoryRepository: DirectoryRepository,
    private val fileRepository: FileRepository
) : ViewModel() {
    private val TAG = "AlbumViewModel"
    private val application: Application = SneakerApplication.getInstance()
    
    private val uiState = MutableStateFlow(
        AlbumUiState(
            showLocalStorageHint = OnboardingManager.shouldShowLocalStorageHint()
        )
    )
    val uiStateFlow: StateFlow<AlbumUiState> = uiState
    
    private val actionChannel = Channel<AlbumAction>()
    val actionFlow: Flow<AlbumAction> = actionChannel.receiveAsFlow()
    
    private var albumObserver: ContentObserver? = null
    
    private val contentResolver = SneakerApplication.getInstance().contentResolver
    private val handler = Handler(Looper.getMainLooper())
    private val DEBOUNCE_DELAY_MS = 300L
    private val reloadRunnable = Runnable {
        SneakerUtils.debug(TAG, "Debounced onChange executing: Reloading albums.")
        viewModelScope.launch {
            reloadAlbumList()
        }
    }

    private var mediaObserver: ContentObserver? = null
    
    /**
     * Generation counter for cloud follow-up banners, not a count of finished tasks. See
     * handleCloudFollowUp.
     */
    private var finishedTaskCount = 0
    /**
     * Media chosen for hiding, waiting for a destination album. Set by setSelectedMediaToHide and
     * always cleared by hideSelectedMediaToAlbum.
     */
    private var pendingMedia: List<DirectoryInfo>? = null

    private val uploadProgressReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            SneakerUtils.debug(TAG, "Upload/Transfer Broadcast received: $action")
            val newTransferState: UploadTransferState
            val isCurrentlyShowing = uiState.value.uploadTransferState.visible
            
            when (action) {
                "com.callalin.FILE_UPLOAD_PROGRESS_ACTION" -> {
                    val msg = context?.getString(R.string.uploading_progress) ?: "Uploading..."
                    val btn = context?.getString(R.string.view2) ?: "Cancel"
                    newTransferState = UploadTransferState(
                        visible = true, 
                        message = msg, 
                        actionType = "TRANSFER_LIST",
                        buttonText = btn
                    )
                }
                "com.callalin.FILE_UPLOAD_COMPLETE_ACTION" -> {
                    // A completion only updates a banner that is already visible. Otherwise it
                    // keeps the banner hidden rather than popping up "sync complete" unprompted.
                    if (isCurrentlyShowing) {
                        val btn = context?.getString(R.string.view2) ?: "View"
                        val msg = context?.getString(R.string.sync_complete) ?: "Sync complete"
                        newTransferState = UploadTransferState(
                            visible = true, 
                            message = msg, 
                            actionType = "TRANSFER_LIST",
                            buttonText = btn 
                        )
                    } else {
                        newTransferState = UploadTransferState(visible = false)
                    }
                }
                "com.callalin.FILE_UPLOAD_ERROR_ACTION" -> {
                    val msg = context?.getString(R.string.sync_failed) ?: "Sync failed"
                    newTransferState = UploadTransferState(
                        visible = true, 
                        message = msg, 
                        actionType = "TRANSFER_LIST"
                    )
                }
                "com.callalin_gif.secret_gallery.SEND_PROGRESS" -> {
                    val msg = context?.getString(R.string.transferring_files) ?: "Transferring files"
                    val btn = context?.getString(R.string.view2) ?: "View"
                    newTransferState = UploadTransferState(
                        visible = true, 
                        message = msg, 
                        actionType = "TRANSFER_LIST",
                        buttonText = btn
                    )
                }
                "com.callalin_gif.secret_gallery.SEND_SUCCESS",
                "com.callalin_gif.secret_gallery.COMMON_ERROR",
                "com.callalin_gif.secret_gallery.SEND_CANCEL",
                "com.callalin.FILE_UPLOAD_STOP_ACTION" -> {
                    newTransferState = UploadTransferState(visible = false)
                }
                else -> newTransferState = UploadTransferState()
            }
            
            // Every broadcast replaces uploadTransferState, which is shared with the sync and
            // biometric prompts. A transfer event therefore overwrites any prompt being shown.
            uiState.update { it.copy(uploadTransferState = newTransferState) }
        }
    }

    companion object {}
    
    init {
        loadInitialState()
        registerAlbumObserver()
        registerMediaObserver()
        registerUploadReceiver()
        observeLockState()
        observeCloudFollowUp()
        // Follow-up progress pushed by the worker
        viewModelScope.launch {
            CloudFollowUpWorker.stateFlow.collect { if (it != null) handleCloudFollowUp(it) }
        }
    }

    private fun loadInitialState() {
        viewModelScope.launch {
            // Preferences and onboarding flags are read off the main thread. Without stored values
            // the view defaults to grid and sort mode 0.
            val (isGridView, sortMode, showSyncPrompt) = withContext(Dispatchers.IO) {
                Triple(
                    PreferenceStore.getInstance().getBoolean("album_view_is_grid", true),
                    PreferenceStore.getInstance().getInt("album_sort_mode", 0),
                    OnboardingManager.shouldPromptEnableSync(application)
                )
            }
            uiState.update { it.copy(isGridView = isGridView, sortMode = sortMode) }
            // The sync prompt reuses the transfer banner with a secondary "don't ask" action.
            if (showSyncPrompt) {
                uiState.update {
                    it.copy(
                        uploadTransferState = UploadTransferState(
                            visible = true,
                            message = application.getString(R.string.super_pro_syn_sync),
                            actionType = "ENABLE_SYNC",
                            buttonText = application.getString(R.string.enable_sync),
                            secondaryActionType = "DISABLE_ENABLE_SYNC_PROMPT",
                            secondaryButtonText = application.getString(R.string.i_will_not)
                        )
                    )
                }
            } else {
                uiState.update { it.copy(uploadTransferState = UploadTransferState(visible = false)) }
            }
            // actionChannel is a rendezvous channel, so send suspends until the UI collects
            // actionFlow. The album refresh and cloud fetch below therefore start only after the
            // screen has received InitialStateLoaded.
            actionChannel.send(AlbumAction.InitialStateLoaded)
            refreshAlbumList()
            loadCloudDirectories()
        }
    }
    
    private fun refreshAlbumList() {
        viewModelScope.launch {
            // The spinner shows only when there are no albums yet, so a reload keeps the current
            // list on screen. The total is zeroed until the new count arrives.
            uiState.value = uiState.value.copy(
                isLoading = uiState.value.albums.isEmpty(),
                errorMessage = null,
                totalFileCount = 0
            )
            val (albums, totalFileCount) = withContext(Dispatchers.IO) {
                val directories = directoryRepository.getLocalDirectoryList(application)
                // The sort mode is read when the load runs. The total sums fileCount, so
                // directories with 3 and 5 files give 8.
                sortAlbums(directories, uiState.value.sortMode) to directories.sumOf { it.fileCount }
            }
            uiState.value = uiState.value.copy(
                isLoading = false,
                albums = albums,
                totalFileCount = totalFileCount
            )
        }
    }

    private fun loadCloudDirectories() {
        viewModelScope.launch(Dispatchers.IO) {
            directoryRepository.getDirectoryListFromCloud(application)
        }
    }

    private fun observeLockState() {
        viewModelScope.launch {
            AppLockManager.lockStateFlow()
                .drop(1)
                .onEach { reloadAlbumList() }
                .collect()
        }
    }

    /**
     * Restores the stored follow-up, if any, when the ViewModel is created.
     */
    private fun observeCloudFollowUp() {
        viewModelScope.launch {
            val follow = withContext(Dispatchers.IO) {
                CloudFollowUpWorker.loadSnapshot(application)
            } ?: return@launch
            // A success recorded more than 8 s ago is cleared rather than shown again. Only recent
            // or unfinished follow-ups reappear when the screen is rebuilt.
            if (follow.status == "success" &&
                System.currentTimeMillis() - follow.updatedAt > 8_000L
            ) {
                CloudFollowUpWorker.clearJob(application)
                return@launch
            }
            handleCloudFollowUp(follow)
        }
    }

    fun dismissCloudFollowUp() {
        // Bumping the counter cancels any pending three-second auto-dismiss, because its token no
        // longer matches.
        finishedTaskCount++
        CloudFollowUpWorker.clearJob(application)
        uiState.update { it.copy(cloudFollowUp = CloudFollowUpState()) }
    }

    private fun handleCloudFollowUp(follow: CloudFollowUp) {
        // A running update bumps the counter so that an auto-dismiss still pending from an earlier
        // success cannot hide the progress now shown.
        if (follow.status == "running") finishedTaskCount++
        val message = when (follow.status) {
            "success" -> if (follow.type == "export") {
                application.getString(R.string.cloud_follow_up_export_done)
            } else {
                application.getString(R.string.cloud_follow_up_unhide_done)
            }
            "partial" -> application.getString(
                R.string.cloud_follow_up_partial,
                follow.successCount,
                follow.failedCount
            )
            "cancelled" -> application.getString(
                R.string.cloud_follow_up_cancelled,
                follow.remaining
            )
            "running" -> {
                // Both counts are raised to at least 1, so a worker that has not counted yet shows
                // 1 of 1 instead of 0 of 0.
                val handled = follow.handledCount.coerceAtLeast(1)
                val total = follow.totalCount.coerceAtLeast(1)
                val base = if (follow.type == "export") {
                    application.getString(
                        R.string.cloud_follow_up_export_running,
                        handled,
                        total
                    )
                } else {
                    application.getString(
                        R.string.cloud_follow_up_unhide_running,
                        handled,
                        total
                    )
                }
                // A progress of 0 or less omits the suffix. Progress 42 gives base + "  42%".
                if (follow.progress > 0) {
                    "$base  ${follow.progress}%"
                } else {
                    base
                }
            }
            else -> application.getString(R.string.cloud_follow_up_failed)
        }
        uiState.update {
            it.copy(
                cloudFollowUp = CloudFollowUpState(
                    visible = true,
                    message = message,
                    progressPercent = follow.progress.coerceIn(0, 100),
                    showProgress = follow.status == "running",
                    canDismiss = follow.status != "running"
                )
            )
        }
        if (follow.status == "success") {
            // Each success takes a fresh token from finishedTaskCount. Any later dismiss, running
            // update or newer success bumps the counter, so this delayed check fails and a stale
            // timer never hides newer content.
            val taskId = ++finishedTaskCount
            viewModelScope.launch {
                delay(3_000)
                // This only dismisses if nothing touched the follow-up in the last 3 s. With
                // counter 4 at launch, one running update meanwhile makes it 5 and the dismiss is
                // skipped.
                if (finishedTaskCount == taskId) {
                    dismissCloudFollowUp()
                }
            }
        }
    }
    
    /**
     * Observers and the local receiver are registered in init and must be released here, or they
     * outlive the ViewModel.
     */
    override fun onCleared() {
        super.onCleared()
        unregisterAlbumObserver()
        unregisterUploadReceiver()
        unregisterMediaObserver()
    }

    /**
     * A null URI reports an error and never reaches the repository.
     */
    fun saveCapturedMedia(context: Context, uri: Uri?, isVideo: Boolean) {
        if (uri == null) {
            Log.w(TAG, "saveCapturedMedia called with null URI")
            showMessage(context.getString(R.string.save_captured_media_failed_invalid_uri))
            return
        }
        SneakerUtils.debug(TAG, "Received captured media URI: $uri, isVideo: $isVideo")
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                fileRepository.saveCapturedMedia(context, uri, isVideo)
            }
        }
    }

    private fun reloadAlbumList() {
        refreshAlbumList()
    }

    private fun reloadCloudDirectories() {
        loadCloudDirectories()
    }
    
    private fun unregisterAlbumObserver() {
        // Pending debounced reloads are dropped so nothing is launched after the observers are
        // gone.
        handler.removeCallbacks(reloadRunnable)
        albumObserver?.let {
            contentResolver.unregisterContentObserver(it)
            albumObserver = null
            SneakerUtils.debug(TAG, "Album ContentObserver unregistered")
        }
    }

    private fun registerMediaObserver() {
        if (mediaObserver == null) {
            val observer = object : ContentObserver(handler) {
                override fun onChange(selfChange: Boolean) {
                    // Both observers share reloadRunnable. Removing it before reposting means a
                    // burst of changes from either URI produces a single reload 300 ms after the
                    // last one.
                    handler.removeCallbacks(reloadRunnable)
                    SneakerUtils.debug(TAG, "Media ContentObserver onChange triggered. Debouncing reload.")
                    handler.postDelayed(reloadRunnable, DEBOUNCE_DELAY_MS)
                }
            }
            mediaObserver = observer
            try {
                contentResolver.registerContentObserver(MediaContract.CONTENT_URI, true, observer)
                SneakerUtils.debug(TAG, "Media ContentObserver registered for URI: ${MediaContract.CONTENT_URI}")
            } catch (e: Exception) {
                Log.e(TAG, "Error registering ContentObserver", e)
                // The field is reset so unregisterMediaObserver does not try to unregister an
                // observer that was never registered.
                mediaObserver = null
            }
        }
    }

    private fun unregisterMediaObserver() {
        handler.removeCallbacks(reloadRunnable)
        mediaObserver?.let {
            contentResolver.unregisterContentObserver(it)
            mediaObserver = null
        }
    }

    private fun registerAlbumObserver() {
        if (albumObserver == null) {
            val observer = object : ContentObserver(handler) {
                override fun onChange(selfChange: Boolean) {
                    handler.removeCallbacks(reloadRunnable)
                    SneakerUtils.debug(TAG, "Album ContentObserver onChange triggered. Debouncing reload.")
                    handler.postDelayed(reloadRunnable, DEBOUNCE_DELAY_MS)
                }
            }
            albumObserver = observer
            try {
                contentResolver.registerContentObserver(AlbumContract.CONTENT_URI, true, observer)
                SneakerUtils.debug(TAG, "Album ContentObserver registered for URI: ${AlbumContract.CONTENT_URI}")
            } catch (e: Exception) {
                Log.e(TAG, "Error registering ContentObserver", e)
                // The field is reset so unregisterAlbumObserver does not try to unregister an
                // observer that was never registered.
                albumObserver = null
            }
        }
    }

    private fun unregisterUploadReceiver() {
        try {
            LocalBroadcastManager.getInstance(application).unregisterReceiver(uploadProgressReceiver)
            SneakerUtils.debug(TAG, "UploadProgress Listener unregistered")
        } catch (e: Exception) {
             // Logged rather than rethrown so onCleared still reaches unregisterMediaObserver.
             Log.e(TAG, "Error unregistering progress receiver", e)
        }
    }

    private fun registerUploadReceiver() {
        val filter = IntentFilter().apply {
            addAction("com.callalin.FILE_UPLOAD_PROGRESS_ACTION")
            addAction("com.callalin.FILE_UPLOAD_COMPLETE_ACTION")
            addAction("com.callalin.FILE_UPLOAD_ERROR_ACTION")
            addAction("com.callalin.FILE_UPLOAD_STOP_ACTION")
            addAction("com.callalin_gif.secret_gallery.SEND_PROGRESS")
            addAction("com.callalin_gif.secret_gallery.SEND_SUCCESS")
            addAction("com.callalin_gif.secret_gallery.SEND_CANCEL")
            addAction("com.callalin_gif.secret_gallery.COMMON_ERROR")
        }
        LocalBroadcastManager.getInstance(application).registerReceiver(uploadProgressReceiver, filter)
        SneakerUtils.debug(TAG, "UploadProgress Listener registered")
    }

    private fun sortAlbums(albums: List<DirectoryInfo>, sortMode: Int): List<DirectoryInfo> {
        if (albums.isEmpty()) {
            return emptyList()
        }
        val sorted = albums.toMutableList()
        // Modes 0/1 sort by name A–Z/Z–A ignoring case. Modes 2/3 sort newest/oldest first by
        // lastModified, and 6/7 sort fewest/most files first. Any other value, 4 and 5 included,
        // keeps the repository order.
        val comparator: Comparator<DirectoryInfo> = when (sortMode) {
            0 -> Comparator { first, second ->
                String.CASE_INSENSITIVE_ORDER.compare(first.directoryName, second.directoryName)
            }
            1 -> Comparator { first, second ->
                String.CASE_INSENSITIVE_ORDER.compare(second.directoryName, first.directoryName)
            }
            2 -> Comparator { first, second -> second.lastModified.compareTo(first.lastModified) }
            3 -> Comparator { first, second -> first.lastModified.compareTo(second.lastModified) }
            6 -> Comparator { first, second -> first.fileCount.compareTo(second.fileCount) }
            7 -> Comparator { first, second -> second.fileCount.compareTo(first.fileCount) }
            else -> return sorted
        }
        return try {
            sorted.sortWith(comparator)
            sorted
        } catch (e: Exception) {
            Log.e(TAG, "Error sorting albums", e)
            // If sorting throws, the list is returned in its original order.
            albums
        }
    }

    fun setAlbumCover(album: DirectoryInfo, coverPath: String?, context: Context) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                directoryRepository.updateDirectoryCover(context, album, coverPath)
            }
            showMessage(context.getString(R.string.album_cover_updated))
            refreshAlbumList()
        }
    }

    fun clearAlbumPassword(album: DirectoryInfo, context: Context) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                directoryRepository.clearDirectoryPassword(context, album)
            }
            refreshAlbumList()
        }
    }

    fun setAlbumPassword(album: DirectoryInfo, password: String, context: Context) {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    directoryRepository.setDirectoryPassword(context, album, password)
                }
                showMessage(context.getString(R.string.set_password_success, album.directoryName))
            } catch (e: Exception) {
                Log.e(TAG, "Error setting album password", e)
                // The exception message is shown when present, otherwise a generic failure text.
                showMessage(e.message ?: context.getString(R.string.set_password_failed))
            }
        }
    }


    fun setSelectedMediaToHide(context: Context, mediaList: List<DirectoryInfo>?) {
        if (mediaList.isNullOrEmpty()) {
            SneakerUtils.debug(TAG, "setSelectedMediaToHide called with null or empty list")
            showMessage(context.getString(R.string.no_media_selected))
            return
        }
        // Held until hideSelectedMediaToAlbum consumes it after the user picks a destination in
        // the directory picker.
        this.pendingMedia = mediaList
        SneakerUtils.debug(TAG, "Stored ${mediaList.size} media files. Triggering directory picker.")
        viewModelScope.launch {
            actionChannel.send(AlbumAction.ShowDirectoryPicker)
        }
    }

    fun moveMediaToAlbum(
        sourceAlbum: DirectoryInfo,
        destDirId: String,
        destinationAlbumName: String?,
        context: Context
    ) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                fileRepository.moveDirectoryFiles(context, sourceAlbum, destDirId, destinationAlbumName)
            }
            reloadAlbumList()
        }
    }

    fun hideSelectedMediaToAlbum(context: Context, destinationAlbumId: String?, destinationAlbumName: String?) {
        // destinationAlbumName is primarily used for the INFO message toast below
        val mediaToProcess = this.pendingMedia
        // Every exit path clears pendingMedia, including invalid input, a failed result, a thrown
        // exception and success. A selection is never reused by a later call.
        if (destinationAlbumId.isNullOrBlank() || mediaToProcess.isNullOrEmpty()) {
            Log.w(TAG, "hideSelectedMediaToAlbum called with invalid dirId or no pending media.")
            showMessage(context.getString(R.string.add_media_failed_invalid_destination)) // Show error
            pendingMedia = null // Clear buffer
            return
        }

        val fileCount = mediaToProcess.size
        // Use selected NAME in the confirmation/info message
        val displayName = destinationAlbumName ?: context.getString(R.string.selected_album_placeholder)

        viewModelScope.launch {
            uiState.value = uiState.value.copy(
                showProgressDialog = true,
                progressMessage = context.getString(R.string.adding_files_progress, fileCount, displayName),
                progressCurrent = 0,
                progressTotal = fileCount,
                progress = 0.0
            )
            try {
                val result = withContext(Dispatchers.IO) {
                    fileRepository.hideFiles(application, destinationAlbumId, mediaToProcess)
                }
                // hideFiles can fail in two ways: a failed Result or a thrown exception. Both hide
                // the progress dialog and report a message.
                val error = result.exceptionOrNull()
                if (error == null) {
                    uiState.value = uiState.value.copy(showProgressDialog = false)
                    val hint = context.getString(
                        R.string.add_file_hint,
                        fileCount.toString(),
                        displayName
                    )
                    viewModelScope.launch {
                        actionChannel.send(AlbumAction.ShowMessage(hint))
                    }
                    pendingMedia = null // Clear the buffer after successful submission
                } else {
                    uiState.value = uiState.value.copy(showProgressDialog = false)
                    showMessage(error.message ?: context.getString(R.string.add_files_failed))
                    pendingMedia = null
                }
            } catch (e: Exception) { // Catch potential exceptions during the call
                Log.e(TAG, "Exception calling hideFiles", e)
                uiState.value = uiState.value.copy(showProgressDialog = false) // Ensure the progress dialog is off on error
                showMessage(
                    context.getString(R.string.error_starting_file_operation, e.message ?: "Unknown error")
                )
                pendingMedia = null // Clear buffer on error too
            }
        }
    }

    fun requestManageStorage(activity: Activity) {
        viewModelScope.launch {
            PremiumHelper.requestManageStoragePermission(activity)
        }
    }

    fun setGridColumns(columns: Int) {
         viewModelScope.launch {
             withContext(Dispatchers.IO) {
                 // The value is stored under "album_sort_mode" and applied as the sort mode. The
                 // already loaded albums are re-sorted in place of a reload, and the sort sheet is
                 // closed.
                 PreferenceStore.getInstance().putInt("album_sort_mode", columns)
             }
             val albums = withContext(Dispatchers.Default) {
                 sortAlbums(uiState.value.albums, columns)
             }
             uiState.value = uiState.value.copy(
                 albums = albums,
                 sortMode = columns,
                 showSortSheet = false
             )
         }
    }

    fun createAlbum(context: Context, albumName: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                directoryRepository.createDirectory(context, albumName)
            }
            reloadAlbumList()
        }
    }

    fun renameAlbum(album: DirectoryInfo, newName: String, context: Context) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                directoryRepository.renameDirectory(context, album, newName)
            }
            reloadAlbumList()
        }
    }

    fun moveAlbumToTrash(album: DirectoryInfo, context: Context) {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    directoryRepository.moveDirectoryToTrash(context, album)
                }
                showMessage(context.getString(R.string.album_moved_to_trash_success, album.directoryName))
            } catch (e: Exception) {
                // The exception message is shown when present, otherwise a generic failure text.
                showMessage(e.message ?: context.getString(R.string.album_delete_failed))
            }
        }
    }

    fun showMessage(message: String) {
        // Each send runs in its own coroutine, because the rendezvous channel would otherwise
        // suspend the caller until the UI collects.
        viewModelScope.launch {
            actionChannel.send(AlbumAction.ShowMessage(message))
        }
    }

    fun showLoading() {
        uiState.value = uiState.value.copy(showSortSheet = true)
    }

    fun checkStoragePermission(context: Context): Boolean {
        return PremiumHelper.hasStoragePermission(context)
    }

    /**
     * Updates UI state and refreshes data if permission was just granted.
     */
    fun updatePermissionStatus(hasPermission: Boolean) {
        // Only an actual change is acted on, so repeated calls with the same value do not resync
        // or reload.
        if (uiState.value.hasStoragePermissions != hasPermission) {
            SneakerUtils.debug(TAG, "Updating permission status in ViewModel: $hasPermission")
            uiState.update { it.copy(hasStoragePermissions = hasPermission) }
            
            PermissionStateSync.sync(application)
            
            // Albums are reloaded only when permission was gained. A loss updates the state and
            // the sync but leaves the loaded list as it is.
            if (hasPermission) {
                // Refresh local albums
                reloadAlbumList()
                // Refresh cloud directories
                reloadCloudDirectories()
            }
        }
    }

    fun dismissLocalStorageHint(context: Context) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                OnboardingManager.markLocalStorageHintShown(context)
            }
            uiState.value = uiState.value.copy(showLocalStorageHint = false)
        }
    }

    fun openSettings(activity: Activity) {
        PremiumHelper.openAppSettings(activity)
    }

    fun requestCreateAlbum() {
        viewModelScope.launch { actionChannel.send(AlbumAction.ShowCreateAlbumDialog) }
    }

    fun takePhoto() {
        viewModelScope.launch { actionChannel.send(AlbumAction.TakePhoto) }
    }

    fun promptEnableBiometrics(context: Context) {
        viewModelScope.launch {
            val shouldPrompt = withContext(Dispatchers.IO) {
                OnboardingManager.shouldPromptBiometrics(context)
            }
            // The biometric prompt reuses the transfer banner, replacing whatever it currently
            // shows.
            if (shouldPrompt) {
                uiState.update {
                    it.copy(
                        uploadTransferState = UploadTransferState(
                            visible = true,
                            message = context.getString(R.string.watchtower_task_desc_enable_biometrics),
                            actionType = "WATCH_TOWER",
                            buttonText = context.getString(R.string.confirm)
                        )
                    )
                }
            }
        }
    }

    fun declineBiometricPrompt() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                OnboardingManager.disableBiometricPrompt()
            }
            uiState.update { it.copy(uploadTransferState = UploadTransferState(visible = false)) }
            SneakerUtils.debug(TAG, "User chose not to be asked about enable biometric lock.")
        }
    }

    fun enableBiometricLock(activity: Activity) {
        PremiumHelper.setBiometricLockEnabled(activity, true)
        uiState.update { it.copy(showBiometricDialog = false) }
    }

    fun dismissBiometricDialog() {
        uiState.update { it.copy(showBiometricDialog = false) }
    }

    fun declineSyncPrompt() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                OnboardingManager.disableSyncPrompt()
            }
            uiState.update { it.copy(uploadTransferState = UploadTransferState(visible = false)) }
            SneakerUtils.debug(TAG, "User chose not to be asked about enabling sync again.")
        }
    }

    fun navigateToSyncSettings() {
        viewModelScope.launch {
            actionChannel.send(AlbumAction.NavigateToSyncSettings)
            // The banner is hidden only after send returns, meaning after the collector has taken
            // the navigation action.
            uiState.update { it.copy(uploadTransferState = UploadTransferState(visible = false)) }
        }
    }

    fun navigateToTransferList() {
        viewModelScope.launch { actionChannel.send(AlbumAction.NavigateToTransferList) }
    }

    fun navigateToWatchTower() {
        viewModelScope.launch { actionChannel.send(AlbumAction.NavigateToWatchTower) }
    }

    fun navigateToTrash() {
        viewModelScope.launch { actionChannel.send(AlbumAction.NavigateToTrash) }
    }

    fun openMediaPicker() {
        viewModelScope.launch { actionChannel.send(AlbumAction.OpenMediaPicker) }
    }
    
    /**
     * Toggle between grid and list view
     */
    fun toggleGridView() {
        // The choice is persisted so loadInitialState restores it next time.
        val newValue = !uiState.value.isGridView
        uiState.value = uiState.value.copy(isGridView = newValue)
        PreferenceStore.getInstance().putBoolean("album_view_is_grid", newValue)
    }
    
    fun clearPendingMessage() {
        uiState.value = uiState.value.copy(showSortSheet = false)
    }
    
    fun clearDialog() {
        uiState.update { it.copy(uploadTransferState = UploadTransferState(visible = false)) }
    }
}
