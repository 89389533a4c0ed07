/*
 * Backs the album screen: it loads, sorts and counts albums into one AlbumUiState flow, and sends
 * one-off AlbumUiEvent values (messages, navigation, pickers) through a buffered channel. Data
 * reaches the state in three ways: the startup load in init, user actions that call a repository
 * on Dispatchers.IO and then often refresh, and outside signals. Those signals are two content
 * observers sharing one debounced reload, a local broadcast receiver for upload and transfer
 * progress, the lock-mode flow and the cloud follow-up worker's flow. The uploadTransferState slot
 * is shared by upload progress, the sync prompt and the biometric prompt, so whichever writes last
 * is shown. Hiding media takes two calls: setPendingMedia stores the selection and asks for an
 * album picker, and moveMediaToAlbum later consumes it. Observers and the receiver registered in
 * init are released in onCleared.
 */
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
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.helper.FileSorter
import app.helper.OnboardingManager
import app.helper.PreferenceStore
import app.helper.SneakerUtils
import app.navigation.Screen
import app.ui.state.AlbumUiState
import app.ui.state.CloudFollowUpState
import app.ui.state.UploadTransferState
import cloud.CloudAuthChecker
import com.callalin.activities.dir.compose.ComposeCustomDirPickerActivity
import com.callalin.activities.media.MediaSelectionActivity
import com.callalin.data.repository.directory.DirectoryRepository
import com.callalin.lock.app.AppLockManager
import com.callalin.lock.app.AppMode
import com.callalin.provider.domain.DirectoryInfo
import com.callalin.service.CloudFollowUpWorker
import com.zenvaro.terence.sneaker.R
import helper.MediaFileReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import provider.MediaUris
import provider.ProviderContract
import repository.FileRepository
import sync.CloudFollowUp

/**
 * Repositories are passed in, and disk and database calls to them run on Dispatchers.IO. State
 * writes happen in viewModelScope, whose default dispatcher is the main thread.
 */
class AlbumViewModel(
    application: Application,
    private val directoryRepository: DirectoryRepository,
    private val fileRepository: FileRepository
) : AndroidViewModel(application) {
    private val TAG = "AlbumViewModel"
    /**
     * Calls getApplication() on each access and returns it typed as Application.
     */
    private val app: Application get() = getApplication()

    /**
     * The single source of screen state. Each writer replaces it with a modified copy, and
     * uiStateFlow exposes it read-only.
     */
    private val uiState = MutableStateFlow(AlbumUiState())
    val uiStateFlow: StateFlow<AlbumUiState> = uiState

    // Buffered, so an event sent before the screen collects waits for it instead of suspending
    // the sender.
    private val actionChannel = Channel<AlbumUiEvent>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each event to one collector, once, so an event is not replayed after it
     * has been consumed.
     */
    val actionFlow: Flow<AlbumUiEvent> = actionChannel.receiveAsFlow()

    /**
     * Non-null only while registered against ProviderContract.CONTENT_URI; a failed registration
     * resets it to null.
     */
    private var albumObserver: ContentObserver? = null

    private val contentResolver = application.contentResolver
    /**
     * Main-looper handler. Both observers receive onChange on it and the debounced reload is
     * posted to it, so removeCallbacks and postDelayed all run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val DEBOUNCE_DELAY_MS = 300L
    /**
     * Shared by both content observers, so a change on either URI restarts the same 300 ms timer.
     * For example, changes at 0, 100 and 250 ms give a single reload at about 550 ms.
     */
    private val reloadRunnable = Runnable {
        SneakerUtils.logMessage(TAG, "Debounced onChange executing: Reloading albums.")
        viewModelScope.launch {
            reloadAlbumList()
        }
    }

    private var mediaObserver: ContentObserver? = null

    /**
     * Media chosen for hiding, waiting for a destination album. Set by setPendingMedia and
     * always cleared by moveMediaToAlbum.
     */
    private var pendingMedia: List<*>? = null

    /**
     * Versions the cloud follow-up banner. A running update, a dismiss or a new success bumps it,
     * and a delayed auto-dismiss acts only if the value has not moved since it was scheduled.
     */
    private var followUpGeneration = 0

    /**
     * Registered through LocalBroadcastManager in registerUploadReceiver, so it hears only
     * in-process broadcasts for the eight actions listed there. Each action is mapped to a new
     * banner state.
     */
    private val uploadProgressReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            SneakerUtils.logMessage(TAG, "Upload/Transfer Broadcast received: $action")
            val newTransferState: UploadTransferState
            // Read before the switch because the complete action keeps the banner only if it was
            // already visible.
            val isCurrentlyShowing = uiState.value.uploadTransferState.isVisible
            
            when (action) {
                "com.callalin.FILE_UPLOAD_PROGRESS_ACTION" -> {
                    // The literal texts are used only when context is null.
                    val msg = context?.getString(R.string.uploading_progress) ?: "Uploading..."
                    val btn = context?.getString(R.string.view2) ?: "Cancel"
                    newTransferState = UploadTransferState(
                        isVisible = true, 
                        message = msg, 
                        actionTarget = "TRANSFER_LIST",
                        buttonText = btn
                    )
                }
                "com.callalin.FILE_UPLOAD_COMPLETE_ACTION" -> {
                    // A completion while progress is on screen turns the banner into the
                    // completion message. A completion after the banner was closed keeps it
                    // hidden.
                    if (isCurrentlyShowing) {
                        val btn = context?.getString(R.string.view2) ?: "View"
                        val msg = context?.getString(R.string.sync_complete) ?: "Sync complete"
                        newTransferState = UploadTransferState(
                            isVisible = true, 
                            message = msg, 
                            actionTarget = "TRANSFER_LIST",
                            buttonText = btn 
                        )
                    } else {
                        newTransferState = UploadTransferState(isVisible = false)
                    }
                }
                "com.callalin.FILE_UPLOAD_ERROR_ACTION" -> {
                    val msg = context?.getString(R.string.sync_failed) ?: "Sync failed"
                    // No buttonText is given, so that field takes the UploadTransferState
                    // constructor default.
                    newTransferState = UploadTransferState(
                        isVisible = true, 
                        message = msg, 
                        actionTarget = "TRANSFER_LIST"
                    )
                }
                "com.callalin_gif.secret_gallery.SEND_PROGRESS" -> {
                    val msg = context?.getString(R.string.transferring_files) ?: "Transferring files"
                    val btn = context?.getString(R.string.view2) ?: "View"
                    newTransferState = UploadTransferState(
                        isVisible = true, 
                        message = msg, 
                        actionTarget = "TRANSFER_LIST",
                        buttonText = btn
                    )
                }
                "com.callalin_gif.secret_gallery.SEND_SUCCESS",
                "com.callalin_gif.secret_gallery.COMMON_ERROR",
                "com.callalin_gif.secret_gallery.SEND_CANCEL",
                "com.callalin.FILE_UPLOAD_STOP_ACTION" -> {
                    // Success, cancel, common error and stop of a transfer all just hide the
                    // banner.
                    newTransferState = UploadTransferState(isVisible = false)
                }
                else -> newTransferState = UploadTransferState()
            }
            
            // update retries its copy against the latest value, so concurrent writes to other
            // fields of the state are not lost here.
            uiState.update { it.copy(uploadTransferState = newTransferState) }
        }
    }

    /**
     * loadInitialState only launches a coroutine, so the observers and the receiver are registered
     * before the first load finishes. maybeShowLocalStorageHint runs synchronously, last.
     */
    init {
        loadInitialState()
        registerAlbumObserver()
        registerMediaObserver()
        registerUploadReceiver()
        observeLockState()
        observeCloudFollowUp()
        // Follow-up progress pushed by the worker
        viewModelScope.launch {
            // drop(1) skips the flow's first value; the state at startup comes from the stored
            // snapshot in observeCloudFollowUp instead. Null values are ignored.
            CloudFollowUpWorker.stateFlow.drop(1).filterNotNull().collect { handleCloudFollowUp(it) }
        }
        maybeShowLocalStorageHint(application)
    }

    private fun loadInitialState() {
        viewModelScope.launch {
            // Preferences and onboarding flags are read off the main thread. Without stored values
            // the view defaults to grid and sort mode 3 (newest first).
            val (isGridView, sortMode, showSyncPrompt) = withContext(Dispatchers.IO) { loadPreferences() }
            // The sort mode must be in the state before refreshAlbumList runs, because
            // loadDirectories sorts by uiState.value.sortMode. In the other order the first load
            // would use whatever sortMode the state held before.
            uiState.update { it.copy(isGridView = isGridView, sortMode = sortMode) }
            // A due sync prompt takes the banner slot with an enable button and a secondary button
            // whose target is DISABLE_ENABLE_SYNC_PROMPT.
            if (showSyncPrompt) {
                uiState.update {
                    it.copy(
                        uploadTransferState = UploadTransferState(
                            isVisible = true,
                            message = app.getString(R.string.super_pro_syn_sync),
                            actionTarget = "ENABLE_SYNC",
                            buttonText = app.getString(R.string.enable_sync),
                            secondaryActionTarget = "DISABLE_ENABLE_SYNC_PROMPT",
                            secondaryButtonText = app.getString(R.string.i_will_not)
                        )
                    )
                }
            } else {
                // Without a prompt, the banner slot starts hidden.
                uiState.update { it.copy(uploadTransferState = UploadTransferState(isVisible = false)) }
            }
            // Sent once preferences are applied, before the album load starts.
            actionChannel.send(AlbumUiEvent.InitialStateLoaded)
            refreshAlbumList()
            loadCloudDirectories()
        }
    }

    /**
     * Called on Dispatchers.IO from loadInitialState. It reads the grid flag (default true), the
     * sort mode (default 3) and the onboarding sync flag.
     */
    private fun loadPreferences(): Triple<Boolean, Int, Boolean> {
        val viewIsGrid = PreferenceStore.getInstance().getBoolean("album_view_is_grid", true)
        val sortMode = PreferenceStore.getInstance().getInt(SORT_MODE_KEY, 3)
        return Triple(viewIsGrid, sortMode, OnboardingManager.shouldPromptEnableSync(app))
    }

    /**
     * Each call launches its own coroutine, so overlapping calls each load, and the last one to
     * finish writes the albums.
     */
    private fun refreshAlbumList() {
        viewModelScope.launch {
            // isLoading is set only when no albums are shown yet, so a reload over an existing
            // list keeps the list on screen without a spinner. totalFileCount reads 0 until the
            // load ends.
            uiState.value = uiState.value.copy(
                isLoading = uiState.value.albums.isEmpty(),
                error = null,
                totalFileCount = 0
            )
            try {
                val (albums, deletedFilesCount) = withContext(Dispatchers.IO) { loadDirectories() }
                // The total sums fileCount, so directories with 3 and 5 files give 8.
                uiState.value = uiState.value.copy(
                    isLoading = false,
                    albums = albums,
                    totalFileCount = albums.sumOf { it.fileCount },
                    recentlyDeletedCount = deletedFilesCount
                )
            } catch (e: Exception) {
                Log.e(TAG, "Error loading albums", e)
                // On failure the previous albums stay in place and only the error text is set.
                uiState.value = uiState.value.copy(isLoading = false, error = e.message)
            }
        }
    }

    /**
     * Runs on Dispatchers.IO. A failed getAllDirectories result is rethrown by getOrThrow and
     * caught in refreshAlbumList.
     */
    private suspend fun loadDirectories(): Pair<List<DirectoryInfo>, Int> {
        val allDirectories = directoryRepository.getAllDirectories(app)

        // Entries with an empty dirId are dropped before sorting.
        val directories = allDirectories.getOrThrow().filter { it.dirId.isNotEmpty() }

        // Uses the sort mode that is in the state when the load runs.
        val sortedDirs = sortAlbums(directories, uiState.value.sortMode)

        // A failed deleted-files query counts as 0, so the album list still loads.
        val deletedFilesCount = try {
            fileRepository.getDeletedFiles(app).size
        } catch (e: Exception) {
            Log.e(TAG, "Failed to query deleted files count", e)
            0
        }

        return Pair(sortedDirs, deletedFilesCount)
    }

    /** Reloads the album list, e.g. after the user changed something the observers don't see. */
    fun triggerAlbumRefresh() {
        refreshAlbumList()
    }

    /**
     * The returned value is not used here; the call only starts the repository's cloud fetch on
     * IO.
     */
    private fun loadCloudDirectories() {
        viewModelScope.launch(Dispatchers.IO) {
            directoryRepository.getDirectoryListFromCloud(app)
        }
    }

    private fun observeLockState() {
        viewModelScope.launch {
            // drop(1) skips the first emitted mode, so only later lock-mode changes reload the
            // list.
            AppLockManager.lockStateFlow()
                .drop(1)
                .collect { onAppModeChanged(it) }
        }
    }

    private fun onAppModeChanged(appMode: AppMode) {
        SneakerUtils.logMessage(TAG, "App mode changed to: $appMode, refreshing albums.")
        reloadAlbumList()
    }

    /**
     * Called synchronously from init. The hint is shown only when the user is not signed in and
     * the onboarding flag allows it. Any exception is logged and the hint stays hidden.
     */
    private fun maybeShowLocalStorageHint(context: Context) {
        try {
            if (!CloudAuthChecker.isSignedIn(context) && OnboardingManager.shouldShowLocalStorageHint()) {
                uiState.update { it.copy(showLocalStorageHint = true) }
            }
        } catch (e: Exception) {
            SneakerUtils.logMessage(TAG, "maybeShowLocalStorageHint error: ${e.message}")
        }
    }

    private fun observeCloudFollowUp() {
        viewModelScope.launch {
            // Reads the follow-up snapshot the worker stored. A null snapshot ends the coroutine
            // with nothing shown.
            val follow = withContext(Dispatchers.IO) {
                CloudFollowUpWorker.loadSnapshot(app)
            } ?: return@launch
            // A success older than 8 s counts as stale. Example: updatedAt 20 000 ms ago clears
            // the stored job instead of showing it. One 5 000 ms old is shown and auto-dismissed 3
            // s later.
            if (follow.status == "success" &&
                System.currentTimeMillis() - follow.updatedAt > 8_000L
            ) {
                CloudFollowUpWorker.clearJob(app)
                return@launch
            }
            handleCloudFollowUp(follow)
        }
    }

    fun dismissCloudFollowUp() {
        // Bumping the generation first invalidates any pending auto-dismiss from an earlier
        // success. The stored job is then cleared and the banner reset.
        followUpGeneration++
        CloudFollowUpWorker.clearJob(app)
        uiState.update { it.copy(cloudFollowUp = CloudFollowUpState()) }
    }

    private fun handleCloudFollowUp(follow: CloudFollowUp) {
        // A running update invalidates any pending success timer before the message is built.
        if (follow.status == "running") followUpGeneration++
        val message = when (follow.status) {
            "success" -> if (follow.type == "export") {
                app.getString(R.string.cloud_follow_up_export_done)
            } else {
                app.getString(R.string.cloud_follow_up_unhide_done)
            }
            "partial" -> app.getString(
                R.string.cloud_follow_up_partial,
                follow.successCount,
                follow.failedCount
            )
            "cancelled" -> app.getString(
                R.string.cloud_follow_up_cancelled,
                follow.remaining
            )
            "running" -> {
                // Counts are floored at 1, so a job reporting 0 of 0 passes 1 and 1 to the string.
                val handled = follow.handledCount.coerceAtLeast(1)
                val total = follow.totalCount.coerceAtLeast(1)
                val base = if (follow.type == "export") {
                    app.getString(
                        R.string.cloud_follow_up_export_running,
                        handled,
                        total
                    )
                } else {
                    app.getString(
                        R.string.cloud_follow_up_unhide_running,
                        handled,
                        total
                    )
                }
                // Progress is appended only above 0. For 45 the text becomes the base text, two
                // spaces and "45%".
                if (follow.progress > 0) {
                    "$base  ${follow.progress}%"
                } else {
                    base
                }
            }
            else -> app.getString(R.string.cloud_follow_up_failed)
        }
        // progressPercent is clamped, so 130 gives 100 and -5 gives 0. Only running shows a bar,
        // and only a non-running state can be dismissed.
        uiState.update {
            it.copy(
                cloudFollowUp = CloudFollowUpState(
                    isVisible = true,
                    message = message,
                    progressPercent = follow.progress.coerceIn(0, 100),
                    showProgress = follow.status == "running",
                    canDismiss = follow.status != "running"
                )
            )
        }
        if (follow.status == "success") {
            // Each success takes a fresh token from followUpGeneration. Any later dismiss, running
            // update or newer success bumps the counter, so this delayed check fails and a stale
            // timer never hides newer content.
            val token = ++followUpGeneration
            viewModelScope.launch {
                delay(3_000)
                if (followUpGeneration == token) {
                    dismissCloudFollowUp()
                }
            }
        }
    }

    /**
     * Besides the observers and the receiver, the unregister calls also remove any queued
     * debounced reload from the main handler.
     */
    override fun onCleared() {
        super.onCleared()
        unregisterAlbumObserver()
        unregisterUploadReceiver()
        unregisterMediaObserver()
    }

    /**
     * A null URI reports an error and never reaches the repository. The capture goes into the
     * "Camera" album, which is made when it does not exist yet.
     */
    fun saveCapturedMedia(context: Context, uri: Uri?, isVideo: Boolean) {
        if (uri == null) {
            Log.w(TAG, "saveCapturedMedia called with null URI")
            showMessage(context.getString(R.string.save_captured_media_failed_invalid_uri))
            return
        }
        SneakerUtils.logMessage(TAG, "Received captured media URI: $uri, isVideo: $isVideo")
        // The label is resolved first so the failure message can name photo or video.
        viewModelScope.launch {
            val mediaLabel = if (isVideo) {
                context.getString(R.string.captured_media_type_video)
            } else {
                context.getString(R.string.captured_media_type_photo)
            }
            try {
                withContext(Dispatchers.IO) {
                    saveCapturedMediaToAlbum(context, uri, isVideo)
                }
            } catch (e: Exception) {
                val message = e.message ?: "Unknown error"
                showMessage(context.getString(R.string.save_captured_media_failed, mediaLabel, message))
            }
        }
    }

    // 读取元数据后写入默认影册。
    private suspend fun saveCapturedMediaToAlbum(context: Context, uri: Uri, isVideo: Boolean) {
        // getOrThrow rethrows a failed album lookup, and saveCapturedMedia's catch shows it. If
        // readMediaInfo returns null, the method returns without saving and without any message.
        val album = directoryRepository.findOrCreateDefaultCameraAlbum(context).getOrThrow()
        val mediaInfo = MediaFileReader.readMediaInfo(context, uri, isFromCamera = true) ?: return
        // The caller's flag replaces whatever isVideo value readMediaInfo set.
        mediaInfo.isVideo = isVideo
        fileRepository.saveMediaToDirectory(album.dirId, listOf(mediaInfo))
    }

    private fun reloadAlbumList() {
        refreshAlbumList()
    }

    private fun reloadCloudDirectories() {
        loadCloudDirectories()
    }

    private fun unregisterAlbumObserver() {
        // Also drops a queued debounced reload. When the observer is already null, only that
        // removal happens.
        handler.removeCallbacks(reloadRunnable)
        albumObserver?.let {
            contentResolver.unregisterContentObserver(it)
            albumObserver = null
            SneakerUtils.logMessage(TAG, "Album ContentObserver unregistered")
        }
    }

    private fun registerMediaObserver() {
        if (mediaObserver == null) {
            // Same debounce as the album observer, sharing reloadRunnable, so media and album
            // changes together trigger one reload.
            val observer = object : ContentObserver(handler) {
                override fun onChange(selfChange: Boolean) {
                    handler.removeCallbacks(reloadRunnable)
                    SneakerUtils.logMessage(TAG, "Media ContentObserver onChange triggered. Debouncing reload.")
                    handler.postDelayed(reloadRunnable, DEBOUNCE_DELAY_MS)
                }
            }
            mediaObserver = observer
            try {
                // notifyForDescendants is true, so changes to any URI under MediaUris.CONTENT_URI
                // also fire onChange.
                contentResolver.registerContentObserver(MediaUris.CONTENT_URI, true, observer)
                SneakerUtils.logMessage(TAG, "Media ContentObserver registered for URI: ${MediaUris.CONTENT_URI}")
            } catch (e: Exception) {
                Log.e(TAG, "Error registering ContentObserver", e)
                // The field is reset so a later register call can try again. Until then, media
                // changes cause no automatic reload.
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
                    SneakerUtils.logMessage(TAG, "Album ContentObserver onChange triggered. Debouncing reload.")
                    handler.postDelayed(reloadRunnable, DEBOUNCE_DELAY_MS)
                }
            }
            albumObserver = observer
            try {
                // Descendant URIs of ProviderContract.CONTENT_URI are observed too.
                contentResolver.registerContentObserver(ProviderContract.CONTENT_URI, true, observer)
                SneakerUtils.logMessage(TAG, "Album ContentObserver registered for URI: ${ProviderContract.CONTENT_URI}")
            } catch (e: Exception) {
                Log.e(TAG, "Error registering ContentObserver", e)
                // Reset on failure so that registerAlbumObserver can be retried.
                albumObserver = null
            }
        }
    }

    private fun unregisterUploadReceiver() {
        try {
            // Wrapped in try so a failed unregister is logged rather than thrown out of onCleared.
            LocalBroadcastManager.getInstance(app).unregisterReceiver(uploadProgressReceiver)
            SneakerUtils.logMessage(TAG, "UploadProgress Listener unregistered")
        } catch (e: Exception) {
             Log.e(TAG, "Error unregistering progress receiver", e)
        }
    }

    private fun registerUploadReceiver() {
        // These actions correspond to the when branches in uploadProgressReceiver. An action added
        // here but not there falls to the else branch and resets the banner.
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
        LocalBroadcastManager.getInstance(app).registerReceiver(uploadProgressReceiver, filter)
        SneakerUtils.logMessage(TAG, "UploadProgress Listener registered")
    }

    /**
     * 0/1 sort by name A–Z/Z–A, 2/3 oldest/newest first by creation, 6/7 fewest/most files first.
     * Any other value keeps the repository order.
     */
    private fun sortAlbums(albums: List<DirectoryInfo>, sortMode: Int): List<DirectoryInfo> {
        // An empty input returns at once with a new empty list.
        if (albums.isEmpty()) {
            return emptyList()
        }
        // Sorting works on a mutable copy, so the input list is never reordered. If the comparator
        // throws, the input is returned in its original order.
        val sorted = albums.toMutableList()
        // Modes 4, 5 and any other unlisted value return the copy in repository order. Example for
        // mode 7: file counts 2, 9, 5 become 9, 5, 2.
        val comparator: Comparator<DirectoryInfo> = when (sortMode) {
            0 -> Comparator(NameAscComparator::compare)
            1 -> Comparator(NameDescComparator::compare)
            2 -> Comparator(CreatedDateAscComparator::compare)
            3 -> Comparator(CreatedDateDescComparator::compare)
            6 -> Comparator(FileCountComparator::compare)
            7 -> Comparator(FileCountComparator::compare).reversed()
            else -> return sorted
        }
        return try {
            sorted.sortWith(comparator)
            sorted
        } catch (e: Exception) {
            Log.e(TAG, "Error sorting albums", e)
            albums
        }
    }

    /**
     * Each comparator object also implements Function2, but sortAlbums calls compare through a
     * method reference wrapped in Comparator.
     */
    private object NameAscComparator : Function2<DirectoryInfo, DirectoryInfo, Int> {
        override fun invoke(a: DirectoryInfo, b: DirectoryInfo): Int = compare(a, b)

        fun compare(a: DirectoryInfo, b: DirectoryInfo): Int = FileSorter.compareNatural(a.directoryName, b.directoryName)
    }

    private object NameDescComparator : Function2<DirectoryInfo, DirectoryInfo, Int> {
        override fun invoke(a: DirectoryInfo, b: DirectoryInfo): Int = compare(a, b)

        /**
         * Arguments are swapped, which reverses the natural name order.
         */
        fun compare(a: DirectoryInfo, b: DirectoryInfo): Int = FileSorter.compareNatural(b.directoryName, a.directoryName)
    }

    private object CreatedDateAscComparator : Function2<DirectoryInfo, DirectoryInfo, Int> {
        override fun invoke(a: DirectoryInfo, b: DirectoryInfo): Int = compare(a, b)

        fun compare(a: DirectoryInfo, b: DirectoryInfo): Int {
            // A createdDate that does not parse as a number counts as 0, so such an album sorts
            // first in mode 2 and last in mode 3.
            val aTime = a.createdDate.toLongOrNull() ?: 0L
            val bTime = b.createdDate.toLongOrNull() ?: 0L
            return aTime.compareTo(bTime)
        }
    }

    private object CreatedDateDescComparator : Function2<DirectoryInfo, DirectoryInfo, Int> {
        override fun invoke(a: DirectoryInfo, b: DirectoryInfo): Int = compare(a, b)

        fun compare(a: DirectoryInfo, b: DirectoryInfo): Int {
            val aTime = a.createdDate.toLongOrNull() ?: 0L
            val bTime = b.createdDate.toLongOrNull() ?: 0L
            return bTime.compareTo(aTime)
        }
    }

    private object FileCountComparator : Function2<DirectoryInfo, DirectoryInfo, Int> {
        override fun invoke(a: DirectoryInfo, b: DirectoryInfo): Int = compare(a, b)

        /**
         * Fewest files first. Mode 7 gets most-first by calling reversed() on this comparator.
         */
        fun compare(a: DirectoryInfo, b: DirectoryInfo): Int = a.fileCount.compareTo(b.fileCount)
    }

    fun updateAlbumCover(album: DirectoryInfo, coverPath: String?, context: Context) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // A null coverPath is passed to the repository as an empty string.
                directoryRepository.updateAlbumCover(context, album, coverPath.orEmpty())
            }
            // The message and refresh come only after the repository call returns.
            showMessage(context.getString(R.string.album_cover_updated))
            refreshAlbumList()
        }
    }

    fun cancelDirectoryPassword(context: Context, directory: DirectoryInfo) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // The directory's current password, or an empty string, is passed along with its
                // id.
                directoryRepository.cancelDirectoryPassword(context, directory.dirId, directory.dirPassword.orEmpty())
            }
            refreshAlbumList()
        }
    }

    /** [password] is the digest DirectoryLockSetActivity returns. */
    fun setAlbumPassword(album: DirectoryInfo, password: String, context: Context) {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // The digest is passed unchanged. Any failure message is shown, with
                    // set_password_failed as the fallback when the exception has no text.
                    directoryRepository.setDirectoryPassword(context, album.dirId, password)
                }
                showMessage(context.getString(R.string.set_password_success, album.directoryName))
            } catch (e: Exception) {
                Log.e(TAG, "Error setting album password", e)
                showMessage(e.message ?: context.getString(R.string.set_password_failed))
            }
        }
    }

    /** Keeps the picked media and asks for the album they go to. */
    fun setPendingMedia(context: Context, mediaList: List<*>?) {
        // A null or empty list shows a message and returns before assignment, so any earlier
        // pending media stays in place.
        if (mediaList.isNullOrEmpty()) {
            SneakerUtils.logMessage(TAG, "setPendingMedia called with null or empty list")
            showMessage(context.getString(R.string.no_media_selected))
            return
        }
        // Held until moveMediaToAlbum consumes it after the user picks a destination in the
        // directory picker.
        this.pendingMedia = mediaList
        SneakerUtils.logMessage(TAG, "Stored ${mediaList.size} media files. Triggering directory picker.")
        viewModelScope.launch {
            // The picker intent is sent as an event that the screen receives through actionFlow.
            actionChannel.send(AlbumUiEvent.PickAlbum(Intent(context, ComposeCustomDirPickerActivity::class.java)))
        }
    }

    /** Moves the album under the chosen album, then shows move_folder_hint. */
    fun moveAlbumContents(directoryInfo: DirectoryInfo, targetDirId: String, albumName: String?, context: Context) {
        viewModelScope.launch {
            // Used only in the success message; the move itself depends on targetDirId alone.
            val name = albumName ?: context.getString(R.string.selected_album_placeholder)
            try {
                // The repository sends parentDirId as the move target, so the copy carries the
                // destination there; the directoryInfo passed in keeps its old parent.
                val movedDir = directoryInfo.copy(parentDirId = targetDirId)
                withContext(Dispatchers.IO) {
                    directoryRepository.moveDirectory(context, movedDir)
                }
                // The message reports directoryInfo.fileCount and the target name, for example 12
                // and the chosen album.
                showMessage(context.getString(R.string.move_folder_hint, directoryInfo.fileCount.toString(), name))
            } catch (e: Exception) {
                Log.e(TAG, "Error moving album", e)
                showMessage(e.message ?: context.getString(R.string.move_album_failed))
            }
        }
    }

    /** Hides the pending media into the chosen album. */
    fun moveMediaToAlbum(context: Context, destDirId: String?, destDirName: String?) {
        // Read once, so this run works on the list present at call time.
        val mediaToProcess = this.pendingMedia
        // A blank destination or an empty selection clears the pending media, so the user has to
        // pick media again.
        if (destDirId.isNullOrBlank() || mediaToProcess.isNullOrEmpty()) {
            Log.w(TAG, "moveMediaToAlbum called with invalid dirId or no pending media.")
            showMessage(context.getString(R.string.add_media_failed_invalid_destination))
            pendingMedia = null
            return
        }

        val fileCount = mediaToProcess.size
        // Use selected NAME in the confirmation/info message
        val displayName = destDirName ?: context.getString(R.string.selected_album_placeholder)

        viewModelScope.launch {
            // The dialog range equals the number of items, so 4 items start at 0 of 4.
            uiState.value = uiState.value.copy(
                showProgressDialog = true,
                progressMessage = context.getString(R.string.adding_files_progress, fileCount, displayName),
                currentProgress = 0,
                maxProgress = fileCount,
                singleFileProgress = 0.0
            )
            try {
                // Failures are handled both as a failed Result and as a thrown exception. Both
                // paths close the dialog before showing a message.
                val result = fileRepository.hideFiles(app, destDirId, mediaToProcess)
                val error = result.exceptionOrNull()
                uiState.value = uiState.value.copy(showProgressDialog = false)
                if (error == null) {
                    showMessage(context.getString(R.string.add_file_hint, fileCount.toString(), displayName))
                } else {
                    showMessage(error.message ?: context.getString(R.string.add_files_failed))
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception calling hideFiles", e)
                uiState.value = uiState.value.copy(showProgressDialog = false)
                showMessage(context.getString(R.string.error_starting_file_operation, e.message ?: "Unknown error"))
            }
            // Runs after either path, so a selection is used for at most one hide.
            pendingMedia = null
            refreshAlbumList()
        }
    }

    /** Stores the sort mode under the key loadPreferences reads, re-sorts, closes the sheet. */
    fun setSortMode(sortMode: Int) {
        // The choice is persisted first. The already-loaded list is then re-sorted on
        // Dispatchers.Default without reloading from the repository.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                PreferenceStore.getInstance().putInt(SORT_MODE_KEY, sortMode)
            }
            val albums = withContext(Dispatchers.Default) {
                sortAlbums(uiState.value.albums, sortMode)
            }
            // The sheet closes in the same state write that applies the new order.
            uiState.value = uiState.value.copy(
                albums = albums,
                sortMode = sortMode,
                showSortSheet = false
            )
        }
    }

    /** Refuses a blank name; otherwise makes the album in the current mode. */
    fun createAlbum(context: Context, albumName: String) {
        // The trimmed name is what gets stored, so "  Trip " becomes "Trip", and whitespace-only
        // input is refused.
        val name = albumName.trim()
        if (name.isEmpty()) {
            showMessage(context.getString(R.string.album_name_cannot_be_empty))
            return
        }
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // Each new album gets a freshly generated UUID as dirId and the directory type
                // GALLERY.
                directoryRepository.createDirectory(
                    context,
                    DirectoryInfo(directoryName = name, dirId = SneakerUtils.generateUuid(), directoryType = "GALLERY")
                )
            }
            showMessage(context.getString(R.string.album_created, name))
        }
    }

    fun renameAlbum(album: DirectoryInfo, newName: String, context: Context) {
        viewModelScope.launch {
            // Only blank names are refused; any other name is stored exactly as passed.
            if (newName.isBlank()) {
                showMessage(context.getString(R.string.album_name_cannot_be_empty))
                return@launch
            }
            val updatedDirectory = album.copy(directoryName = newName)
            try {
                // 数据库重命名属于 IO 操作。
                withContext(Dispatchers.IO) {
                    // Runs the rename on IO. Any exception text is shown, or album_rename_failed
                    // when it has none.
                    directoryRepository.updateDirectoryName(context, updatedDirectory)
                }
                showMessage(context.getString(R.string.album_rename_success, newName))
            } catch (e: Exception) {
                showMessage(e.message ?: context.getString(R.string.album_rename_failed))
            }
        }
    }

    fun deleteAlbum(album: DirectoryInfo, context: Context) {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // Passes the whole DirectoryInfo to trashDirectory. The success message names
                    // the album.
                    directoryRepository.trashDirectory(context, album)
                }
                showMessage(context.getString(R.string.album_moved_to_trash_success, album.directoryName))
            } catch (e: Exception) {
                showMessage(e.message ?: context.getString(R.string.album_delete_failed))
            }
        }
    }

    /**
     * Each message is sent from its own coroutine into the buffered channel, so callers on the
     * main thread never block on it.
     */
    fun showMessage(message: String) {
        viewModelScope.launch {
            actionChannel.send(AlbumUiEvent.ShowMessage(message))
        }
    }

    fun showSortSheet() {
        uiState.value = uiState.value.copy(showSortSheet = true)
    }

    fun hideSortSheet() {
        uiState.value = uiState.value.copy(showSortSheet = false)
    }

    /**
     * Updates UI state and refreshes data if permission was just granted.
     */
    fun updatePermissionStatus(hasPermission: Boolean) {
        // Only a change in the flag is acted on, so repeated calls with the same value do nothing.
        if (uiState.value.hasStoragePermissions != hasPermission) {
            SneakerUtils.logMessage(TAG, "Updating permission status in ViewModel: $hasPermission")
            uiState.update { it.copy(hasStoragePermissions = hasPermission) }

            // Albums are reloaded only when permission was gained. A loss updates the state but
            // leaves the loaded list as it is.
            if (hasPermission) {
                reloadAlbumList()
                reloadCloudDirectories()
            }
        }
    }

    fun refreshPermissionStatus(context: Context) {
        // Reads the current access and hands it to updatePermissionStatus, which reloads only when
        // access turns from false to true.
        updatePermissionStatus(SneakerUtils.hasStorageAccess(context))
    }

    fun dismissLocalStorageHint(context: Context) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // The shown flag is stored on IO before the hint is hidden in the state.
                OnboardingManager.markLocalStorageHintShown(context)
            }
            uiState.value = uiState.value.copy(showLocalStorageHint = false)
        }
    }

    fun requestCreateAlbum() {
        viewModelScope.launch { actionChannel.send(AlbumUiEvent.ShowCreateAlbumDialog) }
    }

    fun takePhoto() {
        viewModelScope.launch { actionChannel.send(AlbumUiEvent.TakePhoto) }
    }

    fun recordVideo() {
        viewModelScope.launch { actionChannel.send(AlbumUiEvent.RecordVideo) }
    }

    fun promptEnableBiometrics(context: Context) {
        viewModelScope.launch {
            // Checked on IO. When the prompt is not due, nothing changes.
            val shouldPrompt = withContext(Dispatchers.IO) {
                OnboardingManager.shouldPromptBiometrics(context)
            }
            if (shouldPrompt) {
                // Reuses the uploadTransferState slot with target WATCH_TOWER and replaces any
                // upload banner that was showing there.
                uiState.update {
                    it.copy(
                        uploadTransferState = UploadTransferState(
                            isVisible = true,
                            message = context.getString(R.string.watchtower_task_desc_enable_biometrics),
                            actionTarget = "WATCH_TOWER",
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
                // The refusal is stored before the banner is hidden.
                OnboardingManager.disableBiometricPrompt()
            }
            uiState.update { it.copy(uploadTransferState = UploadTransferState(isVisible = false)) }
        }
    }

    fun enableBiometrics(activity: Activity) {
        // Turns the biometric lock on, then closes the dialog.
        AppLockManager.setBiometricLockEnabled(true)
        uiState.update { it.copy(showBiometricDialog = false) }
    }

    fun dismissBiometricDialog() {
        uiState.update { it.copy(showBiometricDialog = false) }
    }

    fun declineSyncPrompt() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // The refusal is stored so the sync prompt is not offered again, then the banner
                // is hidden.
                OnboardingManager.disableSyncPrompt()
            }
            uiState.update { it.copy(uploadTransferState = UploadTransferState(isVisible = false)) }
        }
    }

    fun navigateToSyncSettings() {
        viewModelScope.launch {
            // The banner is hidden only after the navigation event has been queued.
            actionChannel.send(AlbumUiEvent.Navigate(Screen.SettingsDetail.route))
            uiState.update { it.copy(uploadTransferState = UploadTransferState(isVisible = false)) }
        }
    }

    fun navigateToWatchTower() {
        viewModelScope.launch { actionChannel.send(AlbumUiEvent.Navigate(Screen.WatchTower.route)) }
    }

    fun navigateToTrash() {
        viewModelScope.launch { actionChannel.send(AlbumUiEvent.Navigate(Screen.RecycleBin.route)) }
    }

    fun openMediaPicker(context: Context) {
        viewModelScope.launch {
            actionChannel.send(AlbumUiEvent.PickMedia(Intent(context, MediaSelectionActivity::class.java)))
        }
    }

    /**
     * Toggle between grid and list view
     */
    fun toggleGridView() {
        // The preference is written on the calling thread, right after the state changes.
        val newValue = !uiState.value.isGridView
        uiState.value = uiState.value.copy(isGridView = newValue)
        PreferenceStore.getInstance().putBoolean("album_view_is_grid", newValue)
    }

    fun clearDialog() {
        // Hides whichever banner currently holds the shared slot: upload, sync prompt or biometric
        // prompt.
        uiState.update { it.copy(uploadTransferState = UploadTransferState(isVisible = false)) }
    }

    companion object {
        /**
         * Key written by setSortMode and read by loadPreferences at startup.
         */
        const val SORT_MODE_KEY = "album_sort_mode"
    }
}
