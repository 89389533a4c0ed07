/*
 * Shows one directory's contents as a Compose screen: a cover header, top bars, tabs and a lazy
 * grid of files and sub-albums, with floating add and selection controls stacked by zIndex.
 * DirectoryDetailViewModel holds the data. The screen loads it keyed by the directory id, draws
 * from uiState, and turns the one-off events flow into local dialog flags. Each outside step
 * (media picker, camera, directory pickers, lock screens, notification permission) runs through an
 * activity-result launcher whose callback hands the result back to the view model.
 * selectedDirectory is set when a sub-album's menu or tile is used; later rename, cover, lock,
 * move and delete flows read it, and runWithUnlock puts the lock screen in front of them when that
 * album is locked.
 */
package app.directory.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.zenvaro.terence.sneaker.R
import com.callalin.activities.dir.compose.ComposeCustomDirPickerActivity
import com.callalin.activities.media.AlbumCoverSelectionActivity
import com.callalin.activities.media.MediaSelectionActivity
import com.callalin.activities.permission.StoragePermissionExplainActivity
import com.callalin.lock.app.LockConfig
import com.callalin.lock.dir.DirectoryLockActivity
import com.callalin.lock.dir.DirectoryLockSetActivity
import com.callalin.activities.dir.compose.DirectoryDetailComposeActivity
import app.helper.AnalyticsUtil
import app.helper.FeatureFlagHelper
import com.callalin.presentation.viewmodels.DirectoryDetailEvent
import com.callalin.presentation.viewmodels.DirectoryDetailViewModel
import com.callalin.provider.domain.DirectoryInfo
import com.callalin.service.CloudFollowUpWorker
import components.AddMenu
import components.AlbumCoverDialog
import components.BottomBanner
import components.CoverImage
import components.CreateAlbumDialog
import components.DeleteConfirmDialog
import components.DirectoryHeaderBackground
import components.DirectoryMenuSheetContent
import components.DirectoryTabs
import components.DirectoryTopBar
import components.EmptyHint
import components.HideResultDialog
import components.LoadingIndicator
import components.MessageDialog
import components.OperationProgressDialog
import components.PartialResultDialog
import components.RenameDirectoryDialog
import components.SelectionBottomBar
import components.SelectionTopBar
import components.SortOptionsSheetContent
import components.StoragePermissionDialog
import components.directoryGridItems
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import permission.PermissionRationaleDialog
import storage.StoragePaths
import util.CaptureHelper
import app.helper.MediaListStore
import app.helper.PremiumHelper
import app.helper.SneakerUtils
import app.helper.UserHelper

/**
 * Directory detail screen displaying the contents of a directory.
 *
 * Features:
 * - Tabs: all files, media, albums
 * - Selection mode with delete, move, export and unhide actions
 * - Adding files from the media picker or the camera
 * - Sorting options and grid/list layout
 * - Directory actions (rename, cover, lock, move, ...) in a bottom sheet
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DirectoryDetailScreen(
    directoryInfo: DirectoryInfo,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: DirectoryDetailViewModel = koinViewModel()
) {
    // Used as the launch context for intents, toasts and string lookups. Calls that need a
    // ComponentActivity cast it again and are skipped when the cast yields null.
    val context = LocalContext.current
    // Null when the host is not a ComponentActivity. In that case CloseScreen finishes nothing,
    // the upgrade page does not open and the set-password menu entry does nothing.
    val activity = context as? ComponentActivity
    val scope = rememberCoroutineScope()

    // Collect UI state
    val uiState by viewModel.uiState.collectAsState()
    // remember has no keys, so premium access is read once while this call stays in composition.
    // Banner visibility and the bottom padding keep that value even if access changes while the
    // screen is shown.
    val isPremium = remember { PremiumHelper.hasPremiumAccess(context) }

    // Keyed on dirId only, so the directory reloads when the id changes but not when other fields
    // of directoryInfo change. Refresh events from the view model also call loadDirectory, with
    // the same directoryInfo.
    LaunchedEffect(directoryInfo.dirId) {
        viewModel.loadDirectory(directoryInfo)
    }

    // One state object serves both layouts, so toggling between three columns and one column keeps
    // the scroll position. The load-more effect below also observes it. It is remembered outside
    // the grid, so it survives the grid leaving composition while loading.
    val listState = rememberLazyGridState() // Grid state for grid view and list view (1-column grid)

    // Dialog and sheet states
    var isAddMenuExpanded by remember { mutableStateOf(false) }
    // Each flag below controls whether its dialog or sheet is in composition. The dialogs clear
    // their own flag when closed.
    var showSortSheet by remember { mutableStateOf(false) }
    val sheetState = rememberModalBottomSheetState()
    var showCreateAlbum by remember { mutableStateOf(false) }
    var showDeleteConfirmation by remember { mutableStateOf(false) }
    var showDeleteDirectoryConfirmation by remember { mutableStateOf(false) }
    var showMessageDialog by remember { mutableStateOf(false) }
    var showHideDialog by remember { mutableStateOf(false) }
    var showStoragePermissionDialog by remember { mutableStateOf(false) }
    var showPartialResultDialog by remember { mutableStateOf(false) }

    // Text for the dialogs. The event handler sets it in the same step as the matching flag, so a
    // dialog always shows the text of the event that opened it.
    var messageText by remember { mutableStateOf("") }
    var hideResultText by remember { mutableStateOf("") }
    var partialResultTitle by remember { mutableStateOf("") }
    var partialResultMessage by remember { mutableStateOf("") }
    // A non-null value shows the follow-up AlertDialog further down. Both of its buttons set this
    // back to null.
    var cloudFollowUpPrompt by remember { mutableStateOf<DirectoryDetailEvent.CloudFollowUpPrompt?>(null) }
    // Prompt whose cloud follow-up starts once the permission request has returned
    var pendingFollowUp by remember { mutableStateOf<DirectoryDetailEvent.CloudFollowUpPrompt?>(null) }

    // Runs in the composition's coroutine scope, so it is cancelled if the screen leaves
    // composition. Started only shows a toast. Any other result may show a toast and always falls
    // back to the partial-success dialog with the prompt's resultMessage, so the user still sees
    // the outcome of the partly finished operation.
    fun startCloudFollowUp(prompt: DirectoryDetailEvent.CloudFollowUpPrompt) {
        scope.launch {
            val result = CloudFollowUpWorker.startFollowUp(
                context,
                prompt.operation,
                prompt.directoryId,
                prompt.files,
                prompt.destinationPath
            )
            if (result == CloudFollowUpWorker.StartResult.Started) {
                SneakerUtils.showToastResId(context, R.string.cloud_follow_up_started)
            } else {
                // Zero marks results with no toast text of their own. For those the toast is
                // skipped below but the dialog still appears.
                val messageRes = when (result) {
                    CloudFollowUpWorker.StartResult.AlreadyRunning -> R.string.cloud_follow_up_already_running
                    CloudFollowUpWorker.StartResult.Offline -> R.string.cloud_follow_up_offline
                    CloudFollowUpWorker.StartResult.NotEnoughSpace -> R.string.space_not_enough
                    else -> 0
                }
                if (messageRes != 0) {
                    SneakerUtils.showToastResId(context, messageRes)
                }
                // The title is fetched through context because this runs in a coroutine, outside
                // composition, where stringResource cannot be called.
                partialResultTitle = context.getString(R.string.partial_success)
                partialResultMessage = prompt.resultMessage
                showPartialResultDialog = true
            }
        }
    }

    // The follow-up starts whether or not the permission was granted
    val followUpPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { _ ->
        val prompt = pendingFollowUp
        // The prompt is read from pendingFollowUp because the permission callback receives only
        // the grant flag. It is cleared afterwards so a later result cannot start the same
        // follow-up twice.
        if (prompt != null) {
            startCloudFollowUp(prompt)
        }
        pendingFollowUp = null
    }

    // Title and message for StoragePermissionDialog, taken from the StoragePermissionRequired
    // event.
    var storagePermissionTitle by remember { mutableStateOf("") }
    var storagePermissionMessage by remember { mutableStateOf("") }
    // Decides whether HideResultDialog gets an upgrade action. It mirrors the event's showAction.
    var hideResultHasAction by remember { mutableStateOf(false) }
    // Controls the per-album menu sheet. It is only shown while selectedDirectory is non-null.
    var showMoreMenu by remember { mutableStateOf(false) }

    // More menu bottom sheet state
    val moreMenuSheetState = rememberModalBottomSheetState()
    // Set once the lock of the selected directory has been verified
    var lockVerified by remember { mutableStateOf(false) }
    // Holds the action that runWithUnlock deferred until the lock screen returns OK.
    // verifyLockLauncher runs it and then clears it.
    var pendingUnlockAction by remember { mutableStateOf<(() -> Unit)?>(null) }

    // The order fixes the tab index: 0 all, 1 media, 2 albums. selectedTab holds that index and is
    // passed to directoryGridItems.
    val tabTitles = listOf(
        stringResource(R.string.tab_all),
        stringResource(R.string.tab_media),
        stringResource(R.string.tab_albums)
    )
    var selectedTab by remember { mutableIntStateOf(0) } // Current tab selection
    // 1 = photo, 2 = video
    var pendingCaptureType by remember { mutableIntStateOf(-1) }
    // The camera contracts report only a success flag, so the output Uri created before launch is
    // kept here and read back in the result callbacks to find the captured file.
    var pendingCameraUri by remember { mutableStateOf<Uri?>(null) }
    var showRenameDialog by remember { mutableStateOf(false) }
    var showCoverDialog by remember { mutableStateOf(false) }
    var isLockFlowActive by remember { mutableStateOf(false) }
    // The sub-album that the menu, cover, rename, move, lock and delete flows act on. It is set by
    // onDirectoryMenu and onDirectoryClick, and the result launchers read it when their activity
    // returns.
    var selectedDirectory by remember { mutableStateOf<DirectoryInfo?>(null) }
    // Measured heights of the banner and the selection bar. They feed the grid's bottom padding
    // and the add menu's offset so the last items are not hidden behind those bars.
    var bannerHeight by remember { mutableStateOf(0.dp) }
    var selectionBarHeight by remember { mutableStateOf(0.dp) }

    val density = LocalDensity.current

    // The picker returns no file list in the intent. It returns only a session id under
    // selected_media_session_id, and the list is taken from MediaListStore under that id. A
    // missing intent, id or list adds nothing. A non-OK result only logs.
    val imagePicker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data != null) {
                val sessionId = data.getStringExtra("selected_media_session_id")
                if (sessionId != null) {
                    val mediaList = MediaListStore.takeMediaList(sessionId)
                    if (mediaList != null) {
                        viewModel.addFiles(context, mediaList)
                    }
                }
            }
        } else {
            SneakerUtils.logMessage("DirectoryDetailScreen", "Media selection cancelled or failed.")
        }
    }

    // Passes the raw result intent to onCoverSelected. The result is dropped when the album
    // selected before launch is no longer set or the host is not a ComponentActivity.
    val coverSelectionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK && selectedDirectory != null) {
            val hostActivity = context as? ComponentActivity
            if (hostActivity != null) {
                viewModel.onCoverSelected(hostActivity, selectedDirectory!!, result.data)
            }
        }
    }

    // A null or empty dir_id shows the please-select toast. Choosing the current directory shows
    // the you-are-here toast and moves nothing. Any other id moves the selected files, and a
    // missing dir_name becomes an empty string.
    val moveFilesLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data != null) {
                val dirId = data.getStringExtra("dir_id")
                val dirName = data.getStringExtra("dir_name")
                if (!dirId.isNullOrEmpty()) {
                    if (dirId == directoryInfo.dirId) {
                        Toast.makeText(context, context.getString(R.string.you_are_here), Toast.LENGTH_SHORT).show()
                    } else {
                        viewModel.moveSelectedFiles(context, dirId, dirName ?: "")
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.please_select_dir), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // Moves the album chosen in the menu, which the picker was told to leave out. No check is made
    // here on the returned id. Missing id and name are both replaced with empty strings before
    // moveDirectory.
    val moveDirectoryLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data != null) {
                val dirId = data.getStringExtra("dir_id")
                val dirName = data.getStringExtra("dir_name")
                if (selectedDirectory != null) {
                    val hostActivity = context as? ComponentActivity
                    if (hostActivity != null) {
                        viewModel.moveDirectory(hostActivity, selectedDirectory!!, dirId ?: "", dirName ?: "")
                    }
                }
            }
        }
    }

    val lockDirectoryLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A RESULT_OK result carries the chosen password's digest under lock_dir_password.
            val password = result.data?.getStringExtra("lock_dir_password")
            val hostActivity = context as? ComponentActivity
            // The lock is applied only when the host activity, the returned password and the
            // selected album are all present. A result with any of them missing is dropped.
            if (hostActivity != null && password != null && selectedDirectory != null) {
                viewModel.lockDirectory(selectedDirectory!!, password, hostActivity)
            }
        }
    }

    // Removing a password asks for it first (DirectoryLockActivity), then clears it.
    val removeLockLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK && selectedDirectory != null) {
            val hostActivity = context as? ComponentActivity
            if (hostActivity != null) {
                // The password passed to removeLock is the album's stored dirPassword, not
                // anything returned by the lock screen. An album whose stored password is null is
                // left unchanged.
                val dirPassword = selectedDirectory!!.dirPassword
                if (dirPassword != null) {
                    viewModel.removeLock(selectedDirectory!!, dirPassword, hostActivity)
                }
            }
        }
    }

    // Handles the lock screen that runWithUnlock opens. A pending deferred action takes
    // precedence. Only when none is pending does the view model get onLockVerified for the
    // selected album.
    val verifyLockLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Once set, later runWithUnlock calls skip the lock screen. The flag is cleared when a
            // sub-album's menu is opened or the sub-album is opened, and when the sheet is dismissed.
            lockVerified = true
            val action = pendingUnlockAction
            if (action != null) {
                // The action runs before pendingUnlockAction is cleared. A nested runWithUnlock
                // inside it already sees lockVerified set and runs directly instead of asking
                // again.
                action()
                pendingUnlockAction = null
            } else {
                val directory = selectedDirectory
                if (directory != null) {
                    viewModel.onLockVerified(directory)
                }
            }
        }
    }

    // Runs the action directly, or after the lock screen when the selected directory is locked
    val runWithUnlock: (() -> Unit) -> Unit = { action ->
        val directory = selectedDirectory
        if (directory != null && directory.isLocked && !lockVerified) {
            // Asks only when the selected album is locked and not yet verified. Example: a locked
            // album's menu opens with lockVerified false, and tapping rename launches this screen
            // with the id, name and stored password. On OK the rename dialog opens. With no album
            // selected, or an unlocked one, the action runs at once.
            val intent = Intent(context, DirectoryLockActivity::class.java)
            intent.putExtra("lock_directory_id", selectedDirectory!!.dirId)
            intent.putExtra("lock_directory_name", selectedDirectory!!.directoryName)
            intent.putExtra("lock_dir_password", selectedDirectory!!.dirPassword)
            pendingUnlockAction = action
            verifyLockLauncher.launch(intent)
        } else {
            action()
        }
    }

    // On success the file at pendingCameraUri becomes a media entry, with true passed for photos
    // where the video path passes false. A failed capture or a null conversion adds nothing.
    val takePictureLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture()
    ) { success ->
        if (success) {
            val uri = pendingCameraUri
            if (uri != null) {
                val mediaInfo = CaptureHelper.toMediaFileInfo(context, uri, true)
                if (mediaInfo != null) {
                    viewModel.addCapturedMedia(context, listOf(mediaInfo))
                }
            }
        }
    }

    val captureVideoLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CaptureVideo()
    ) { success ->
        if (success) {
            val uri = pendingCameraUri
            if (uri != null) {
                val mediaInfo = CaptureHelper.toMediaFileInfo(context, uri, false)
                if (mediaInfo != null) {
                    viewModel.addCapturedMedia(context, listOf(mediaInfo))
                }
            }
        }
    }

    // The Uri is created and stored before launching, because the result callback needs it. If
    // CaptureHelper returns null, the camera is not started. The Unit? return type comes from the
    // let.
    val launchPhotoCapture: (ActivityResultLauncher<Uri>) -> Unit? = { launcher ->
        pendingCameraUri = CaptureHelper.createImageUri(context)
        pendingCameraUri?.let { launcher.launch(it) }
    }

    val launchVideoCapture: (ActivityResultLauncher<Uri>) -> Unit? = { launcher ->
        pendingCameraUri = CaptureHelper.createVideoUri(context)
        pendingCameraUri?.let { launcher.launch(it) }
    }

    // pendingCaptureType was recorded by takePhoto or recordVideo before the rationale dialog, so
    // a grant resumes the capture the user chose. Any other value, such as the initial -1, starts
    // nothing. A denial only shows a toast.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            when (pendingCaptureType) {
                1 -> launchPhotoCapture(takePictureLauncher)
                2 -> launchVideoCapture(captureVideoLauncher)
            }
        } else {
            Toast.makeText(context, context.getString(R.string.camera_permission_required), Toast.LENGTH_SHORT).show()
        }
    }

    var showCameraPermissionDialog by remember { mutableStateOf(false) }
    if (showCameraPermissionDialog) {
        // The rationale dialog comes before the system request. Its first callback only hides it,
        // and its second also asks for the camera permission.
        PermissionRationaleDialog(
            FeatureFlagHelper.Permission.CAMERA,
            { showCameraPermissionDialog = false },
            {
                showCameraPermissionDialog = false
                cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            }
        )
    }

    // Load more files when the grid is scrolled to its end
    LaunchedEffect(listState, uiState.files, uiState.filter, uiState.isLoadingMore) {
        // The effect restarts whenever files, filter or isLoadingMore change, so the collector
        // below always compares against current values. Grid indices also count headers, spacers
        // and the loading row, so the index runs ahead of the item count: with 40 items this
        // fires once the index reaches 35. An empty list never requests more, and nothing is
        // requested while a load is running.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull() }
            .collect { lastVisibleItem ->
                val totalItems = uiState.files.size + uiState.albums.size
                // totalItems counts files and albums together, whichever tab is selected. The
                // guard also drops the null emitted when nothing is visible.
                if (lastVisibleItem != null && !uiState.isLoadingMore &&
                    totalItems > 0 && lastVisibleItem.index >= totalItems - 5
                ) {
                    // Only the index is passed on. The view model decides whether another page is
                    // actually fetched.
                    viewModel.checkLoadMoreOnScroll(lastVisibleItem.index)
                }
            }
    }

    // One-off events from the ViewModel
    LaunchedEffect(viewModel) {
        // Collected for as long as this view model stays in composition. Most events only set
        // local state so the matching dialog appears on the next recomposition. Refresh reloads
        // with the directoryInfo given to this screen. Event types not listed are ignored.
        viewModel.events.collect { event ->
            when (event) {
                is DirectoryDetailEvent.Message -> {
                    messageText = event.message
                    showMessageDialog = true
                }
                is DirectoryDetailEvent.ShowToast ->
                    Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
                is DirectoryDetailEvent.StoragePermissionRequired -> {
                    storagePermissionTitle = event.title
                    storagePermissionMessage = event.message
                    showStoragePermissionDialog = true
                }
                is DirectoryDetailEvent.HideResult -> {
                    hideResultText = event.message
                    hideResultHasAction = event.showAction
                    showHideDialog = true
                }
                is DirectoryDetailEvent.PartialResult -> {
                    partialResultTitle = event.title
                    partialResultMessage = event.message
                    showPartialResultDialog = true
                }
                is DirectoryDetailEvent.CloudFollowUpPrompt -> cloudFollowUpPrompt = event
                is DirectoryDetailEvent.Refresh -> viewModel.loadDirectory(directoryInfo)
                is DirectoryDetailEvent.CloseScreen -> activity?.finish()
                else -> Unit
            }
        }
    }

    // Compares sizes only. Example: 12 selected of 12 files gives true. With no files at all the
    // isNotEmpty check keeps it false, so the check-all box is not shown as checked on an empty
    // directory.
    val allSelected by remember {
        derivedStateOf {
            val files = uiState.files
            uiState.selectedFiles.size == files.size && files.isNotEmpty()
        }
    }

    // The result returns through imagePicker.
    val openMediaSelection = {
        val intent = Intent(context, MediaSelectionActivity::class.java)
        imagePicker.launch(intent)
    }

    // The capture type is stored before the permission check so the permission callback can resume
    // the right capture after the rationale dialog.
    val takePhoto = {
        pendingCaptureType = 1
        if (FeatureFlagHelper.hasCameraPermission(context)) {
            launchPhotoCapture(takePictureLauncher)
        } else {
            showCameraPermissionDialog = true
        }
    }

    val recordVideo = {
        pendingCaptureType = 2
        if (FeatureFlagHelper.hasCameraPermission(context)) {
            launchVideoCapture(captureVideoLauncher)
        } else {
            showCameraPermissionDialog = true
        }
    }

    // The chosen target comes back through moveFilesLauncher, which validates it.
    val openMoveFilesPicker = {
        val intent = Intent(context, ComposeCustomDirPickerActivity::class.java)
        moveFilesLauncher.launch(intent)
    }

    // Only the first selected file's src_path chooses the storage root offered in the export
    // dialog. With nothing selected an empty path is passed. The export itself goes through the
    // view model with the chosen target. The callback's second argument is ignored.
    val exportSelected = {
        val firstFile = uiState.selectedFiles.firstOrNull()
        val srcPath = firstFile?.src_path ?: ""
        val directoryName = directoryInfo.directoryName
        val hostActivity = context as? Activity
        if (hostActivity != null) {
            SneakerUtils.showExportDialog(
                hostActivity,
                StoragePaths.sourceRoot(srcPath),
                directoryName,
                StoragePaths.folderNameFor(directoryName)
            ) { target, _ ->
                viewModel.exportSelected(context, target)
            }
        }
    }

    // Started as a plain activity with no result handling, and the storage dialog stays open.
    val openStoragePermissionExplain = {
        context.startActivity(Intent(context, StoragePermissionExplainActivity::class.java))
    }

    // Does nothing when the host is not a ComponentActivity.
    val openUpgrade = {
        if (activity != null) {
            PremiumHelper.openUpgradePage(activity, false)
        }
    }

    // Create album dialog
    if (showCreateAlbum) {
        // Builds the new album as a child of this directory: a fresh UUID, parentDirId set to the
        // current dirId, unlocked, GALLERY type, and the current lock mode. The uid is set only
        // when a user is logged in. The dialog closes even if no ComponentActivity is available to
        // create it.
        CreateAlbumDialog({ showCreateAlbum = false }) { albumName ->
            val album = DirectoryInfo().apply {
                this.directoryName = albumName
                isLocked = false
                directoryType = "GALLERY"
                dirPassword = ""
                dirId = SneakerUtils.generateUuid()
                parentDirId = directoryInfo.dirId
                mode = LockConfig.currentMode()
                if (UserHelper.isLoggedIn(context)) {
                    uid = UserHelper.getUiUidText(context)
                }
            }
            val hostActivity = context as? ComponentActivity
            if (hostActivity != null) {
                viewModel.createAlbum(album, hostActivity)
            }
            showCreateAlbum = false
        }
    }

    // Confirms deleting the selected files. The flag is cleared before the delete starts.
    if (showDeleteConfirmation) {
        DeleteConfirmDialog(
            onDismiss = { showDeleteConfirmation = false },
            onConfirm = {
                showDeleteConfirmation = false
                viewModel.deleteSelected(context)
            }
        )
    }

    // Confirms deleting the sub-album from the menu. It needs selectedDirectory, which is read
    // again when confirmed.
    if (showDeleteDirectoryConfirmation && selectedDirectory != null) {
        DeleteConfirmDialog(
            onDismiss = { showDeleteDirectoryConfirmation = false },
            onConfirm = {
                showDeleteDirectoryConfirmation = false
                viewModel.deleteDirectory(context, selectedDirectory!!)
            },
            message = stringResource(R.string.dir_detail_delete_album_confirm)
        )
    }

    if (showMessageDialog) {
        MessageDialog(messageText, { showMessageDialog = false })
    }

    // The upgrade action is passed only when the HideResult event asked for one. Otherwise null is
    // passed.
    if (showHideDialog) {
        HideResultDialog(
            hideResultText,
            { showHideDialog = false },
            if (hideResultHasAction) {
                { openUpgrade() }
            } else {
                null
            }
        )
    }

    if (showStoragePermissionDialog) {
        StoragePermissionDialog(
            storagePermissionTitle,
            storagePermissionMessage,
            { openStoragePermissionExplain() },
            { showStoragePermissionDialog = false }
        )
    }

    if (showPartialResultDialog) {
        // Unlike the hide dialog, this one always gets the upgrade action.
        PartialResultDialog(
            partialResultTitle,
            partialResultMessage,
            { showPartialResultDialog = false },
            { openUpgrade() }
        )
    }

    // Cloud follow-up prompt
    val followUpPrompt = cloudFollowUpPrompt
    // Any operation other than export uses the unhide wording. Both strings take the success and
    // failure counts, for example 8 and 2 for a run with two failures.
    if (followUpPrompt != null) {
        val promptText = if (followUpPrompt.operation == "export") {
            stringResource(
                R.string.cloud_follow_up_export_message,
                followUpPrompt.successCount,
                followUpPrompt.failedCount
            )
        } else {
            stringResource(
                R.string.cloud_follow_up_unhide_message,
                followUpPrompt.successCount,
                followUpPrompt.failedCount
            )
        }
        // Declining, whether by cancel or by dismissing, still shows the partial-success dialog
        // with the prompt's result message, just as a failed start does.
        val dismissFollowUp = {
            partialResultTitle = context.getString(R.string.partial_success)
            partialResultMessage = followUpPrompt.resultMessage
            showPartialResultDialog = true
            cloudFollowUpPrompt = null
        }
        // Confirming clears the prompt first so this dialog leaves composition. On Android 13 and
        // later (TIRAMISU) the prompt is stashed and POST_NOTIFICATIONS is requested, and the
        // follow-up starts once the request returns. Older versions start it directly.
        AlertDialog(
            onDismissRequest = dismissFollowUp,
            confirmButton = {
                TextButton(
                    onClick = {
                        cloudFollowUpPrompt = null
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            pendingFollowUp = followUpPrompt
                            followUpPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                        } else {
                            startCloudFollowUp(followUpPrompt)
                        }
                    }
                ) {
                    Text(stringResource(android.R.string.ok))
                }
            },
            dismissButton = {
                TextButton(onClick = dismissFollowUp) {
                    Text(stringResource(android.R.string.cancel))
                }
            },
            text = {
                Text(promptText)
            }
        )
    }

    // Shown while uiState.showProgress is true, with the title, current count, total and message
    // from uiState. The trailing callback is empty, so nothing is triggered here through it.
    if (uiState.showProgress) {
        OperationProgressDialog(
            uiState.progressTitle,
            uiState.progressCurrent,
            uiState.progressTotal,
            uiState.progressMessage
        ) { }
    }

    // The dialog starts with the album's current name. It closes after submitting, whether or not
    // a ComponentActivity was available for the rename.
    if (showRenameDialog && selectedDirectory != null) {
        RenameDirectoryDialog(
            selectedDirectory!!.directoryName,
            { showRenameDialog = false }
        ) { newName ->
            val hostActivity = context as? ComponentActivity
            if (hostActivity != null) {
                viewModel.renameDirectory(selectedDirectory!!, newName, hostActivity)
            }
            showRenameDialog = false
        }
    }

    if (showCoverDialog && selectedDirectory != null) {
        AlbumCoverDialog(
            selectedDirectory!!.coverUrl,
            uiState.files,
            { showCoverDialog = false },
            { newCoverUrl ->
                showCoverDialog = false
                // Choosing the cover the album already has only closes the dialog, and updateCover
                // is not called.
                if (newCoverUrl == selectedDirectory!!.coverUrl) {
                    return@AlbumCoverDialog
                }
                val hostActivity = context as? ComponentActivity
                if (hostActivity != null) {
                    viewModel.updateCover(selectedDirectory!!, newCoverUrl, hostActivity)
                }
            },
            {
                // The third callback opens the full cover picker for this album's dir_id. Its
                // result comes back through coverSelectionLauncher.
                val intent = Intent(context, AlbumCoverSelectionActivity::class.java)
                intent.putExtra("dir_id", selectedDirectory!!.dirId)
                coverSelectionLauncher.launch(intent)
                showCoverDialog = false
            }
        )
    }

    // More menu bottom sheet
    if (showMoreMenu && selectedDirectory != null) {
        // Dismissing the sheet also resets lockVerified. The entries below close it themselves and
        // set showMoreMenu directly, so this reset happens only on a user dismissal.
        ModalBottomSheet(
            onDismissRequest = {
                showMoreMenu = false
                lockVerified = false
            },
            sheetState = moreMenuSheetState
        ) {
            // The positional callbacks are, in order, rename, cover, set password, unhide, move
            // and delete. Each first hides the sheet with its animation. Only in
            // invokeOnCompletion does it clear the flag and start its action, so the next dialog
            // or activity appears after the sheet is gone.
            DirectoryMenuSheetContent(
                selectedDirectory!!.directoryName,
                {
                    scope.launch { moreMenuSheetState.hide() }.invokeOnCompletion {
                        showMoreMenu = false
                        runWithUnlock { showRenameDialog = true }
                    }
                },
                {
                    scope.launch { moreMenuSheetState.hide() }.invokeOnCompletion {
                        showMoreMenu = false
                        runWithUnlock { showCoverDialog = true }
                    }
                },
                {
                    // Setting a password is a premium feature: the set-password screen opens only
                    // with premium access. Otherwise an event is logged and the premium hint leads
                    // to the upgrade page. The result is handled by lockDirectoryLauncher.
                    scope.launch { moreMenuSheetState.hide() }.invokeOnCompletion {
                        showMoreMenu = false
                        val directory = selectedDirectory
                        // Setting a password does not go through runWithUnlock. isLockFlowActive
                        // is set before the premium check.
                        if (activity != null && directory != null) {
                            isLockFlowActive = true
                            if (PremiumHelper.hasPremiumAccess(activity)) {
                                val intent = Intent(context, DirectoryLockSetActivity::class.java)
                                intent.putExtra("lock_directory_id", directory.dirId)
                                intent.putExtra("lock_directory_name", directory.directoryName)
                                lockDirectoryLauncher.launch(intent)
                            } else {
                                AnalyticsUtil.onEvent("prepage_from_dir_lock", activity)
                                PremiumHelper.showPremiumHint(activity)
                            }
                        }
                    }
                },
                {
                    scope.launch { moreMenuSheetState.hide() }.invokeOnCompletion {
                        showMoreMenu = false
                        // The unhide goes through runWithUnlock, and the album is read again when
                        // the deferred action runs.
                        runWithUnlock {
                            val directory = selectedDirectory
                            if (directory != null) {
                                viewModel.unhideDirectory(context, directory)
                            }
                        }
                    }
                },
                {
                    scope.launch { moreMenuSheetState.hide() }.invokeOnCompletion {
                        showMoreMenu = false
                        runWithUnlock {
                            val directory = selectedDirectory
                            if (directory != null) {
                                // The album being moved is left out of the choice.
                                val intent = Intent(context, ComposeCustomDirPickerActivity::class.java)
                                intent.putExtra("exclude_dir_id", directory.dirId)
                                moveDirectoryLauncher.launch(intent)
                            }
                        }
                    }
                },
                {
                    scope.launch { moreMenuSheetState.hide() }.invokeOnCompletion {
                        showMoreMenu = false
                        // Deleting the album is confirmed first.
                        runWithUnlock { showDeleteDirectoryConfirmation = true }
                    }
                },
                isEmpty = selectedDirectory?.fileCount == 0,
                isLocked = selectedDirectory?.isLocked == true,
                onRemoveLock = {
                    // Removing the password asks for it first.
                    scope.launch { moreMenuSheetState.hide() }.invokeOnCompletion {
                        showMoreMenu = false
                        // Like setting a password, this skips runWithUnlock. The lock screen
                        // launched here is the check, and removeLockLauncher handles its result.
                        val directory = selectedDirectory
                        if (directory != null) {
                            val intent = Intent(context, DirectoryLockActivity::class.java)
                            intent.putExtra("lock_directory_id", directory.dirId)
                            intent.putExtra("lock_directory_name", directory.directoryName)
                            intent.putExtra("lock_dir_password", directory.dirPassword)
                            removeLockLauncher.launch(intent)
                        }
                    }
                }
            )
        }
    }

    // Main content
    Box(
        modifier = modifier
            .fillMaxSize()
    ) {
        // Cover image
        if (directoryInfo.coverUrl != null) {
            // The cover area is 200 dp tall. Without a cover, a 150 dp surfaceVariant block stands
            // in for it.
            CoverImage(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp),
                context = context,
                url = directoryInfo.coverUrl ?: ""
            )
            // Both gradient stops are the same 20% black, so the overlay is an even tint that
            // darkens the cover image.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp)
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Black.copy(alpha = 0.2f),
                                Color.Black.copy(alpha = 0.2f)
                            )
                        )
                    )
            )
        } else {
            // Plain background if no cover
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(150.dp)
                    .background(MaterialTheme.colorScheme.surfaceVariant)
            )
        }

        // zIndex orders the layers: this background and the banner at 1, the normal top bar at 2,
        // the selection bars at 3. Its second argument turns it off in selection mode.
        DirectoryHeaderBackground(
            Modifier
                .fillMaxWidth()
                .height(150.dp)
                .zIndex(1f),
            !uiState.isSelectionMode
        )

        // The normal top bar. It gets the selection toggle, the sort sheet flag and the layout
        // toggle, and it is turned off in selection mode by its last argument.
        DirectoryTopBar(
            directoryInfo.directoryName,
            onBackClick,
            { },
            Modifier.zIndex(2f),
            { viewModel.toggleSelectionMode() },
            { showSortSheet = true },
            { viewModel.toggleLayout() },
            uiState.isListView,
            !uiState.isSelectionMode
        )

        // Checking the box selects every file and unchecking clears the selection. allSelected
        // drives its checked state.
        SelectionTopBar(
            uiState.isSelectionMode,
            uiState.selectedFiles.size,
            uiState.files.size,
            allSelected,
            { checked ->
                if (checked) {
                    viewModel.selectAll()
                } else {
                    viewModel.clearSelection()
                }
            },
            { viewModel.toggleSelectionMode() },
            Modifier
                .zIndex(3f)
                .align(Alignment.TopCenter)
        )

        // Content area below the header
        Surface(
            modifier = Modifier
                .padding(top = 120.dp)
                .fillMaxSize(),
            shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
            color = MaterialTheme.colorScheme.surface,
            shadowElevation = 8.dp
        ) {
            // The surrounding Surface starts 120 dp from the top, so its rounded top edge overlaps
            // the 150 dp header instead of starting below it.
            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                // Tabs are hidden in selection mode. selectedTab keeps its value and is used again
                // when they return.
                if (!uiState.isSelectionMode) {
                    DirectoryTabs(tabTitles, selectedTab, { selectedTab = it })
                }

                LoadingIndicator(uiState.isLoading)

                // Empty state
                if (uiState.isEmpty && !uiState.isLoading) {
                    // Shown only after loading has finished. The hint's image comes from the view
                    // model.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(bottom = 160.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        EmptyHint(stringResource(R.string.dir_detail_hint), viewModel.emptyStateImage())
                    }
                }

                // The grid is left out while loading or when empty. listState lives outside it, so
                // the scroll position is still there when the grid returns.
                if (!uiState.isEmpty && !uiState.isLoading) {
                    // Determine grid columns based on layout mode
                    val gridColumns = if (uiState.isListView) 1 else 3
                    // Rebuilt only when the selectedFiles list changes. Each grid cell can then
                    // check its selection in a hash set instead of scanning the list.
                    val selectedSet = remember(uiState.selectedFiles) { uiState.selectedFiles.toHashSet() }
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(gridColumns),
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        contentPadding = PaddingValues(
                            start = 16.dp,
                            top = 16.dp,
                            end = 16.dp,
                            bottom = if (uiState.isSelectionMode) {
                                // Example: a measured selection bar of 64 dp gives 80 dp of bottom
                                // padding. Outside selection mode, a non-premium user with a 50 dp
                                // banner gets 66 dp, and a premium user gets 16 dp.
                                selectionBarHeight + 16.dp
                            } else {
                                16.dp + (if (!isPremium) bannerHeight else 0.dp)
                            }
                        ),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The grid content gets runWithUnlock so locked sub-albums go through the
                        // same check. Opening a sub-album's menu selects it and resets
                        // lockVerified, so each album asks for its own password.
                        directoryGridItems(
                            selectedTab = selectedTab,
                            uiState = uiState,
                            columns = gridColumns,
                            runWithUnlock = runWithUnlock,
                            viewModel = viewModel,
                            onDirectoryMenu = { directory ->
                                selectedDirectory = directory
                                lockVerified = false
                                showMoreMenu = true
                            },
                            selectedSet = selectedSet,
                            context = context,
                            onDirectoryClick = { directory ->
                                // A sub-album opens in its own detail screen, after its lock.
                                selectedDirectory = directory
                                lockVerified = false
                                runWithUnlock {
                                    // The sub-album opens in a new DirectoryDetailComposeActivity,
                                    // passed as the dir_info extra.
                                    val intent = Intent(context, DirectoryDetailComposeActivity::class.java)
                                    intent.putExtra("dir_info", directory)
                                    context.startActivity(intent)
                                }
                            }
                        )
                    }
                }
            }
        }

        // Its actions are delete (after confirmation), move via the picker, export and unhide of
        // the selected files. Its measured pixel height is turned into dp, for example 168 px at
        // density 2.625 gives 64 dp, which feeds the grid padding.
        SelectionBottomBar(
            uiState.isSelectionMode,
            uiState.selectedFiles.size,
            { showDeleteConfirmation = true },
            { openMoveFilesPicker() },
            { exportSelected() },
            { viewModel.unhideSelected(context) },
            Modifier
                .align(Alignment.BottomCenter)
                .zIndex(3f)
                .onSizeChanged { size ->
                    selectionBarHeight = with(density) { size.height.toDp() }
                }
        )

        if (!uiState.isSelectionMode && !isPremium) {
            // Shown only to non-premium users outside selection mode. It reports its height so the
            // grid and the add menu sit above it.
            BottomBanner(
                Modifier
                    .align(Alignment.BottomCenter)
                    .zIndex(1f),
                { height: Dp -> bannerHeight = height }
            )
        }

        if (!uiState.isSelectionMode) {
            // Hidden in selection mode. Each entry starts its action and then collapses the menu.
            // The bottom padding lifts it above the banner for non-premium users.
            AddMenu(
                isAddMenuExpanded,
                { isAddMenuExpanded = !isAddMenuExpanded },
                {
                    openMediaSelection()
                    isAddMenuExpanded = false
                },
                {
                    takePhoto()
                    isAddMenuExpanded = false
                },
                {
                    recordVideo()
                    isAddMenuExpanded = false
                },
                {
                    showCreateAlbum = true
                    isAddMenuExpanded = false
                },
                Modifier.padding(bottom = if (!isPremium) bannerHeight else 0.dp)
            )
        }

        // Sort options bottom sheet
        if (showSortSheet) {
            ModalBottomSheet(
                onDismissRequest = { showSortSheet = false },
                sheetState = sheetState
            ) {
                // The chosen option is applied at once. The sheet is then hidden with its
                // animation, and only after that finishes is the flag cleared, so the sheet does
                // not vanish mid-animation.
                SortOptionsSheetContent(
                    currentSortOption = uiState.sortOption,
                    onSortOptionSelected = { option ->
                        viewModel.setSortOption(option)
                        scope.launch { sheetState.hide() }.invokeOnCompletion {
                            showSortSheet = false
                        }
                    }
                )
            }
        }
    }
}
