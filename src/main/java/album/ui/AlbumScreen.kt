/*
 * Renders the album home screen and connects its user actions to AlbumViewModel or to activity
 * launches. AlbumScreen collects the view model's UI state for drawing, and collects its one-shot
 * event flow for side effects such as pickers, the camera, navigation and snackbars. Results from
 * launched activities come back through activity-result callbacks, which call the view model
 * again. Locked albums go through DirectoryLockActivity first: the tap or action waiting for the
 * unlock is held in local state and runs only when the lock screen returns RESULT_OK. The
 * operation sheet, its dialogs and several result callbacks share the selected directoryInfo, so
 * it must be set before any of them is used.
 */
package album.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import app.helper.DirectoryCovers
import app.helper.FeatureFlagHelper
import app.helper.MediaListStore
import app.helper.PremiumHelper
import app.helper.SneakerUtils
import app.helper.ThemeHelper
import app.navigation.Screen
import app.ui.state.CloudFollowUpState
import app.ui.state.UploadTransferState
import biometric.BiometricEnableDialog
import com.callalin.activities.dir.compose.DirectoryDetailComposeActivity
import com.callalin.lock.dir.DirectoryLockActivity
import com.callalin.lock.app.AppLockManager
import com.callalin.lock.app.LockConfig
import com.callalin.presentation.viewmodels.AlbumUiEvent
import com.callalin.presentation.viewmodels.AlbumViewModel
import com.callalin.provider.domain.DirectoryInfo
import com.callalin.provider.domain.HiddenFileInfo
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.google.accompanist.permissions.rememberPermissionState
import com.zenvaro.terence.sneaker.R
import dialog.ConfirmDialog
import dialog.ProgressDialog
import dialog.RenameAlbumDialog
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import permission.PermissionRationaleDialog
import theme.AppTheme
import theme.Dimens
import util.CaptureHelper

/**
 * Log tag passed to Log.w and SneakerUtils.logMessage in this file.
 */
const val TAG: String = "AlbumScreen"

/**
 * 相册主页面：权限处理、拍照/录像、相册操作及相关弹窗。
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalPermissionsApi::class)
@Composable
fun AlbumScreen(
    viewModel: AlbumViewModel = koinViewModel(),
    contentPadding: PaddingValues = PaddingValues(),
    navController: NavController,
){

    // The composition's context. Several callbacks below cast it with as? Activity, and when that
    // cast yields null the biometric enable and upgrade taps do nothing.
    val context = LocalContext.current
    // 订阅 UI 状态
    val uiState by viewModel.uiStateFlow.collectAsStateWithLifecycle()

    // Snackbar queue for AlbumUiEvent.ShowMessage. showSnackbar suspends until the snackbar is
    // gone, so each one is launched in its own coroutine, and the event collector keeps handling
    // later events meanwhile.
    val snackbarHostState = remember { SnackbarHostState() }
    // Scope owned by this composition, used for snackbars and for animating the operation sheet
    // closed.
    val coroutineScope = rememberCoroutineScope()

    // 权限状态管理
    val storagePermissionsState = rememberMultiplePermissionsState(
        listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    )
    // Checked only when a TakePhoto or RecordVideo event arrives. If it is not granted, the
    // rationale dialog is shown instead of the camera.
    val cameraPermissionState = rememberPermissionState(Manifest.permission.CAMERA)
    var showCameraPermissionDialog by remember { mutableStateOf(false) }

    if (showCameraPermissionDialog) {
        // Dismiss only hides the dialog. Confirm hides it and asks the system for CAMERA. Nothing
        // here retries the capture after a grant, so the user has to start it again.
        PermissionRationaleDialog(
            FeatureFlagHelper.Permission.CAMERA,
            { showCameraPermissionDialog = false },
            {
                showCameraPermissionDialog = false
                cameraPermissionState.launchPermissionRequest()
            }
        )
    }

    // 存储权限变化时检查当前权限状态
    LaunchedEffect(storagePermissionsState.allPermissionsGranted) {
        // This re-runs whenever the combined storage grant flips, and the storage access is passed
        // on to the ViewModel.
        viewModel.refreshPermissionStatus(context.applicationContext)
    }

    // 非首次进入且已有存储权限时，提示启用生物识别
    LaunchedEffect(uiState.isFirstLaunch, uiState.hasStoragePermissions) {
        // The effect is keyed on both flags, so it is re-evaluated whenever either changes, for
        // example right after storage access is granted on a later launch. While this is the first
        // launch, nothing is prompted.
        if (!uiState.isFirstLaunch && uiState.hasStoragePermissions) {
            viewModel.promptEnableBiometrics(context)
        }
    }

    // Visibility flag for the album operation sheet. The sheet also needs directoryInfo to be
    // non-null before it renders.
    var showAlbumOperationSheet by remember { mutableStateOf(false) }
    // Both bottom sheets skip the half-expanded state and open fully.
    val operationSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The album the operation sheet was opened for. Rename, delete, set password, move and set
    // cover all read it, and so do their result callbacks. A user dismissal of the sheet resets it
    // to null.
    var directoryInfo by remember { mutableStateOf<DirectoryInfo?>(null) }
    val sortSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Raised only by the ShowCreateAlbumDialog event from the view model.
    var showCreateAlbumDialog by remember { mutableStateOf(false) }
    var showRenameDialog by remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    // 等待锁屏验证的相册及其位置
    var pendingLockDirectory by remember { mutableStateOf<Pair<DirectoryInfo, Int>?>(null) }
    var isUnlocked by remember { mutableStateOf(false) }
    // 解锁成功后要执行的操作
    var pendingCallback by remember { mutableStateOf<(() -> Unit)?>(null) }

    // The picker started by a PickMedia event does not return the media in the intent. It returns
    // only a session id, and MediaListStore.takeMediaList is asked for the list stored under that
    // id. If either the id or the list is missing, the result is dropped without a message.
    val mediaLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            result.data?.getStringExtra("selected_media_session_id")?.let { sessionId ->
                MediaListStore.takeMediaList(sessionId)?.let { media ->
                    viewModel.setPendingMedia(context, media)
                }
            }
        } else {
            // Any non-OK result, including backing out, is only logged, and the user sees nothing.
            SneakerUtils.logMessage(TAG, context.getString(R.string.media_selection_cancelled))
        }
    }

    // 启动相册选择器的Activity Result Launcher
    val albumPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            // dir_id and dir_name may each be null. Both go to moveMediaToAlbum unchanged, so
            // handling a missing destination is left to the view model.
            val destDirId = result.data?.getStringExtra("dir_id")
            val destDirName = result.data?.getStringExtra("dir_name")
            context.getString(
                R.string.log_move_album_destination,
                destDirId ?: "null",
                destDirName ?: "null"
            )

            // 执行移动媒体到相册
            viewModel.moveMediaToAlbum(context = context, destDirId = destDirId, destDirName = destDirName)
        } else {
            context.getString(R.string.directory_selection_cancelled)
            // 用户取消选择时显示提示
            viewModel.showMessage(context.getString(R.string.operation_cancelled_no_destination))
        }
    }

    // 添加拍照 Activity Result Launcher
    var photoUri by remember { mutableStateOf<Uri?>(null) }
    // TakePicture writes the image into the Uri given at launch and reports only a Boolean. The
    // Uri is therefore kept in photoUri, which the TakePhoto branch sets before launching. It is
    // reset on both outcomes so that a later result cannot pick up a stale Uri.
    val cameraLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture()
    ) { success ->
        if (success && photoUri != null) {
            // 拍照成功，处理结果
            context.getString(R.string.log_photo_captured, photoUri.toString())
            // isVideo = false marks the capture as a photo. The video callback below passes true
            // for the same call.
            viewModel.saveCapturedMedia(context, photoUri, isVideo = false)
            photoUri = null // 重置
        } else {
            context.getString(R.string.photo_capture_failed)
            // 显示拍照失败的提示
            viewModel.showMessage(context.getString(R.string.photo_capture_failed))
            photoUri = null // 重置
        }
    }

    var targetUri by remember { mutableStateOf<Uri?>(null) }
    // Same flow as the photo launcher, using CaptureVideo and targetUri.
    val videoLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CaptureVideo()
    ) { success ->
        if (success && targetUri != null) {
            context.getString(R.string.log_video_recorded, targetUri.toString())
            viewModel.saveCapturedMedia(context, targetUri, isVideo = true)
            targetUri = null // 重置
        } else {
            context.getString(R.string.video_recording_failed)
            viewModel.showMessage(context.getString(R.string.video_recording_failed))
            targetUri = null // 重置
        }
    }

    // 启动锁屏的Activity Result Launcher（密码验证）
    val albumLockLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            // On success both pending items run if they are set. An album tapped in the list opens
            // its detail page at the stored index, and an action queued by requireUnlock is
            // invoked. Each is reset to null after use so that a later unlock does not repeat it.
            pendingLockDirectory?.let { pending ->
                openDirectoryDetail(context, pending.first, pending.second)
                pendingLockDirectory = null
            }
            isUnlocked = true
            pendingCallback?.let { callback ->
                callback()
                pendingCallback = null
            }
        } else {
            context.getString(R.string.lock_screen_cancelled)
            viewModel.showMessage(context.getString(R.string.unlock_failed))
            // 重置状态
            pendingLockDirectory = null
            // On cancel or failure both pending items are discarded, so a queued action never runs
            // without a successful unlock.
            pendingCallback = null
        }
    }

    // The password screen started from the sheet returns the new password under lock_dir_password.
    // If directoryInfo was reset meanwhile, the result is ignored. A missing or blank password is
    // only logged as a warning, and the album keeps its current lock state.
    val onSetPasswordLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK && directoryInfo != null) {
            val password = result.data?.getStringExtra("lock_dir_password")
            if (!password.isNullOrBlank()) {
                viewModel.setAlbumPassword(directoryInfo!!, password, context)
            } else {
                Log.w(TAG, context.getString(R.string.log_set_password_no_password))
            }
        } else {
            context.getString(R.string.log_set_password_cancelled)
        }
    }


    // 移动相册的Activity Result Launcher
    val moveAlbumPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK && directoryInfo != null) {
            // Unlike the media move above, a null or blank dir_id stops here with a message
            // instead of reaching the view model. dir_name may still be null when dir_id is valid.
            val destDirName = result.data?.getStringExtra("dir_name")
            val destDirId = result.data?.getStringExtra("dir_id")
            context.getString(R.string.log_move_album_destination, destDirId ?: "null", destDirName ?: "null")
            if (!destDirId.isNullOrBlank()) {
                viewModel.moveAlbumContents(directoryInfo!!, destDirId, destDirName, context)
            } else {
                viewModel.showMessage(context.getString(R.string.move_album_failed_invalid_destination))
            }
        } else {
            context.getString(R.string.log_move_album_cancelled)
        }
    }

    // 设置封面图的Activity Result Launcher
    val setCoverPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK && directoryInfo != null) {
            // 从返回结果中获取选中的媒体路径
            val selectedPaths = result.data?.getSerializableExtra("selected_paths") as? ArrayList<*>
            // The extra is read as a serialized ArrayList. A missing extra, or a value that is not
            // an ArrayList, becomes null through as?, and that null is reported the same way as an
            // empty list.
            if (!selectedPaths.isNullOrEmpty()) {
                // Only the first selected entry is used, and its safeThumbUrl becomes the cover
                // path. A null first entry gives an empty path, for example [null] leads to
                // updateAlbumCover(dir, "", context).
                val selectedFile = selectedPaths[0] as HiddenFileInfo?
                val coverPath = selectedFile?.safeThumbUrl ?: ""
                viewModel.updateAlbumCover(directoryInfo!!, coverPath, context)
            } else {
                viewModel.showMessage(context.getString(R.string.set_cover_failed_no_image))
            }
        } else {
            context.getString(R.string.set_cover_cancelled)
        }
    }


    // 滚动行为 & 列表状态
    val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior(rememberTopAppBarState())
    // List and grid states are both remembered at this level. Each view therefore keeps its own
    // scroll position when the user toggles between them.
    val listState = rememberLazyListState()
    val gridState = rememberLazyGridState()
    // 是否显示首次进入的设置弹窗
    var showFirstLaunchSettings by remember { mutableStateOf(false) }

    // Shown while uiState.showBiometricDialog is true. The first callback dismisses the dialog.
    // The second enables biometrics only when the context is an Activity; otherwise the tap has no
    // effect.
    if (uiState.showBiometricDialog) {
        val activity = context as? Activity
        BiometricEnableDialog(
            { viewModel.dismissBiometricDialog() },
            {
                if (activity != null) {
                    viewModel.enableBiometrics(activity)
                }
            }
        )
    }

    // The import link opens the media picker; the picked media then go into an album. On first
    // launch the permission status is also refreshed straight away.
    val contentAction: () -> Unit = {
        viewModel.openMediaPicker(context)
        if (uiState.isFirstLaunch) {
            viewModel.refreshPermissionStatus(context)
        }
    }
    // With storage access the create dialog opens; without it the settings dialog explains why.
    var contentOnCreateAction:()->Unit =  {
        viewModel.refreshPermissionStatus(context)
        if (uiState.hasStoragePermissions) {
            viewModel.requestCreateAlbum()
        }else{
            // Shown instead of the create dialog when storage access is missing. Its confirm
            // button refreshes the permission status again.
            showFirstLaunchSettings = true
        }
    }

    // 处理 ViewModel 发出的一次性事件
    LaunchedEffect(viewModel, cameraPermissionState) {
        // The keys restart the collector if the view model or the permission state object changes.
        // collectLatest cancels any unfinished handling of the previous event when a new one
        // arrives. The handlers themselves do not suspend, because the snackbar runs in a separate
        // launch.
        viewModel.actionFlow.collectLatest { event ->
            when (event) {
                is AlbumUiEvent.ShowMessage -> coroutineScope.launch {
                    snackbarHostState.showSnackbar(event.message)
                }
                is AlbumUiEvent.PickMedia -> mediaLauncher.launch(event.intent)
                is AlbumUiEvent.PickAlbum -> albumPickerLauncher.launch(event.intent)
                is AlbumUiEvent.TakePhoto -> {
                    // Permission is checked when the event arrives, not when the button was drawn.
                    // The Uri is stored before launching because the result callback receives only
                    // a Boolean. If CaptureHelper returns null, the camera is not started and the
                    // failure message is shown.
                    if (cameraPermissionState.status.isGranted) {
                        val uri = CaptureHelper.createImageUri(context)
                        photoUri = uri
                        if (uri != null) cameraLauncher.launch(uri) else viewModel.showMessage(context.getString(R.string.photo_capture_failed))
                    } else {
                        showCameraPermissionDialog = true
                    }
                }
                is AlbumUiEvent.RecordVideo -> {
                    // Same as TakePhoto, using a video Uri, targetUri and the CaptureVideo
                    // launcher.
                    if (cameraPermissionState.status.isGranted) {
                        val uri = CaptureHelper.createVideoUri(context)
                        targetUri = uri
                        if (uri != null) videoLauncher.launch(uri) else viewModel.showMessage(context.getString(R.string.video_recording_failed))
                    } else {
                        showCameraPermissionDialog = true
                    }
                }
                is AlbumUiEvent.Navigate -> navController.navigate(event.route)
                is AlbumUiEvent.ShowCreateAlbumDialog -> showCreateAlbumDialog = true
                is AlbumUiEvent.InitialStateLoaded -> Unit
            }
        }
    }

    // 加锁相册需先通过锁屏验证，成功后再执行操作
    val requireUnlock: (() -> Unit) -> Unit = { action ->
        val directory = directoryInfo
        if (directory != null && directory.isLocked) {
            // For a locked album, the lock screen receives the album's id, name and stored
            // password. The guarded action waits in pendingCallback until albumLockLauncher sees
            // RESULT_OK. Each call replaces any earlier pending action and starts its own lock
            // screen.
            val intent = Intent(context, DirectoryLockActivity::class.java)
            intent.putExtra("lock_directory_id", directoryInfo!!.dirId)
            intent.putExtra("lock_directory_name", directoryInfo!!.directoryName)
            intent.putExtra("lock_dir_password", directoryInfo!!.dirPassword)
            pendingCallback = action
            albumLockLauncher.launch(intent)
        } else {
            // An unlocked album, or no selected album, runs the action immediately.
            action()
        }
    }

    // Driven only by uiState, including the current and maximum overall progress and the
    // single-file progress. The dismiss callback is empty, so the view model decides when the
    // dialog goes away by clearing showProgressDialog.
    if (uiState.showProgressDialog) {
        ProgressDialog(
            uiState.progressMessage,
            uiState.currentProgress,
            uiState.maxProgress,
            uiState.singleFileProgress,
            {}
        )
    }

    // The column holds the bars, banners and body. The add button, snackbar host, sheets and
    // dialogs follow it as siblings. nestedScroll on the column lets the enterAlways top bar
    // collapse as the inner list scrolls down and come back on any upward scroll.
    AppTheme(ThemeHelper.isDarkTheme()) {
        // -- 相册主容器 --
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(contentPadding)
                .nestedScroll(scrollBehavior.nestedScrollConnection),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // -- 顶部应用栏 --
            AlbumTopAppBar(
                scrollBehavior,
                uiState.isGridView,
                { viewModel.toggleGridView() },
                { viewModel.navigateToSyncSettings() },
                { viewModel.showSortSheet() },
                { (context as? Activity)?.let { PremiumHelper.openUpgradeFlow(it) } }
            )

            // actionTarget selects the follow-up step. The three known strings open sync settings,
            // decline the sync prompt or open the watch tower screen, and any other value just
            // clears the dialog. For example, "WATCH_TOWER" calls navigateToWatchTower().
            UploadTransferIndicator(
                uiState.uploadTransferState,
                { state: UploadTransferState ->
                    when (state.actionTarget) {
                        "ENABLE_SYNC" -> viewModel.navigateToSyncSettings()
                        "DISABLE_ENABLE_SYNC_PROMPT" -> viewModel.declineSyncPrompt()
                        "WATCH_TOWER" -> viewModel.navigateToWatchTower()
                        else -> viewModel.clearDialog()
                    }
                }
            )

            // -- 云相册后续动作提示卡 --
            CloudFollowUpBanner(
                uiState.cloudFollowUp,
                { viewModel.dismissCloudFollowUp() }
            )

            // The local-storage hint reuses the cloud banner layout. Its dismissal goes through
            // the view model, which receives a context.
            AlbumNoticeBanner(
                uiState.showLocalStorageHint,
                { viewModel.dismissLocalStorageHint(context) }
            )

            // Without storage access, only the permission request page is shown as the body. Each
            // body gets weight(1f), so it fills the height left below the bar and banners.
            if (uiState.hasStoragePermissions) {
                // The welcome page stays only until the first album is made.
                if (uiState.isFirstLaunch && uiState.albums.isEmpty()) {
                    // The welcome page receives the create action first and the import action
                    // second. The create action may show the settings dialog instead of creating
                    // an album.
                    WelcomeScreen(contentOnCreateAction, contentAction, Modifier.weight(1f))
                } else {
                    // On an item tap, a locked album saves itself with its index in
                    // pendingLockDirectory and opens the lock screen; the detail page opens only
                    // from albumLockLauncher after RESULT_OK. An unlocked album opens at once. The
                    // second callback sets directoryInfo before raising the sheet flag, because
                    // the sheet renders only when both are set.
                    AlbumContentArea(
                        uiState,
                        listState,
                        gridState,
                        { directory: DirectoryInfo, index: Int ->
                            if (directory.isLocked) {
                                pendingLockDirectory = directory to index
                                val intent = Intent(context, DirectoryLockActivity::class.java)
                                intent.putExtra("lock_directory_id", directory.dirId)
                                intent.putExtra("lock_directory_name", directory.directoryName)
                                intent.putExtra("lock_dir_password", directory.dirPassword)
                                albumLockLauncher.launch(intent)
                            } else {
                                openDirectoryDetail(context, directory, index)
                            }
                        },
                        { directory: DirectoryInfo ->
                            directoryInfo = directory
                            showAlbumOperationSheet = true
                        },
                        contentOnCreateAction,
                        contentAction,
                        { navController.navigate(Screen.RecycleBin.route) },
                        Modifier.weight(1f)
                    )
                }
            } else {
                // -- 权限申请页 --
                PermissionRequestContent(
                    { storagePermissionsState.launchMultiplePermissionRequest() },
                    Modifier.weight(1f)
                )
            }
        }

        if (uiState.hasStoragePermissions) {
            // The add button is drawn only with storage access. Each of its four actions is handed
            // to the view model and is not launched directly here.
            AddMediaButton(
                onCreateAlbum = { viewModel.requestCreateAlbum() },
                onAddMedia = { viewModel.openMediaPicker(context) },
                onTakePhoto = { viewModel.takePhoto() },
                onRecordVideo = { viewModel.recordVideo() },
            )
        }

        // The view model's messages show here.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
            SnackbarHost(snackbarHostState)
        }

        // A user dismissal resets the selected album and the unlock flag. Because the rename and
        // delete dialogs also require directoryInfo, this hides them as well. onClose, in
        // contrast, only hides the sheet and keeps directoryInfo set for the dialogs and result
        // callbacks that still read it.
        if (showAlbumOperationSheet && directoryInfo != null) {
            ModalBottomSheet(
                onDismissRequest = {
                    showAlbumOperationSheet = false
                    directoryInfo = null
                    isUnlocked = false
                },
                sheetState = operationSheetState,
            ) {
                // directoryInfo is read into a local so that the callbacks get a non-null album.
                // Every sheet action is wrapped in requireUnlock, so for a locked album each one
                // passes the lock screen first.
                directoryInfo?.let { directory ->
                    AlbumOperationSheetContent(
                        directory = directory,
                        onSetPassword = { intent: Intent -> requireUnlock { onSetPasswordLauncher.launch(intent) } },
                        onClearPassword = { requireUnlock { viewModel.cancelDirectoryPassword(context, directory) } },
                        onRename = { requireUnlock { showRenameDialog = true } },
                        onMoveAlbum = { intent: Intent -> requireUnlock { moveAlbumPickerLauncher.launch(intent) } },
                        onSetCover = { intent: Intent -> requireUnlock { setCoverPickerLauncher.launch(intent) } },
                        onDelete = { requireUnlock { showDeleteDialog = true } },
                        onClose = {
                            coroutineScope.launch { operationSheetState.hide() }.invokeOnCompletion {
                                // The flag is cleared only after hide() completes, so the sheet
                                // finishes its closing animation before it leaves the composition.
                                showAlbumOperationSheet = false
                            }
                        }
                    )
                }
            }
        }

        // The name is read from directoryInfo when the dialog is shown, and the album is read
        // again on submit. Closing the dialog does not clear the selection.
        if (showRenameDialog && directoryInfo != null) {
            RenameAlbumDialog(
                directoryInfo!!.directoryName,
                { showRenameDialog = false },
                { newName: String ->
                    viewModel.renameAlbum(directoryInfo!!, newName, context)
                    showRenameDialog = false
                }
            )
        }

        // Confirm deletes the selected album and closes the dialog. The first callback only closes
        // it.
        if (showDeleteDialog && directoryInfo != null) {
            ConfirmDialog(
                R.string.delete_album_title,
                R.string.delete_album_hint,
                { showDeleteDialog = false },
                {
                    viewModel.deleteAlbum(directoryInfo!!, context)
                    showDeleteDialog = false
                }
            )
        }

        // The first callback only closes the dialog. The second refreshes the permission status
        // before closing, so a grant made meanwhile can reach uiState.
        if (showFirstLaunchSettings) {
            FirstLaunchSettingsDialog(
                { showFirstLaunchSettings = false },
                {
                    viewModel.refreshPermissionStatus(context)
                    showFirstLaunchSettings = false
                }
            )
        }

        if (showCreateAlbumDialog) {
            CreateAlbumDialog(
                { showCreateAlbumDialog = false },
                { name: String ->
                    viewModel.createAlbum(context, name)
                    // A blank name is refused by the view model, and the dialog stays for another try.
                    if (name.isNotBlank()) showCreateAlbumDialog = false
                }
            )
        }

        if (uiState.showSortSheet) {
            // Unlike the operation sheet's local flag, this sheet's visibility lives in the view
            // model. Picking a mode only calls setSortMode; the lambda here does not hide the
            // sheet.
            ModalBottomSheet(
                onDismissRequest = { viewModel.hideSortSheet() },
                sheetState = sortSheetState,
            ) {
                SortSheetContent(uiState.sortMode) { mode -> viewModel.setSortMode(mode) }
            }
        }
    }
}

/**
 * Starts the detail activity with the album, its list position and a cover id from
 * DirectoryCovers.coverIdFor(position). The cover id depends only on the position, so the same
 * album opened at index 0 and at index 3 may get different ids. The album is put into the intent
 * as an extra, so DirectoryInfo must be Parcelable or Serializable. Called directly for unlocked
 * albums and from albumLockLauncher after an unlock.
 */
internal fun openDirectoryDetail(
    context: Context,
    directory: DirectoryInfo,
    position: Int,
) {
    context.startActivity(
        Intent(context, DirectoryDetailComposeActivity::class.java).apply {
            putExtra("dir_info", directory)
            putExtra("dir_pos", position)
            putExtra("dir_cover_id", DirectoryCovers.coverIdFor(position))
        },
    )
}

/**
 * Top bar with a two-part title, premium and cloud buttons and an overflow menu for view mode and
 * sorting. It only raises callbacks, and the screen decides what they do. The lock config is
 * collected here and not passed in, so the bar updates on its own when AppLockManager's config
 * flow emits.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AlbumTopAppBar(
    scrollBehavior: TopAppBarScrollBehavior,
    isGridView: Boolean,
    onViewToggleClick: () -> Unit,
    onCloudClick: () -> Unit,
    onSortClick: () -> Unit,
    onPremiumClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The overflow button toggles this flag, and each menu item closes the menu before running its
    // callback.
    var menuVisible by remember { mutableStateOf(false) }

    val lockConfig by AppLockManager.lockConfigFlow().collectAsStateWithLifecycle()
    TopAppBar(
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "Aurora",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                // The width fixes the spacer at 8dp, and the padding falls inside that width, so
                // the gap between the two title parts stays 8dp.
                Spacer(Modifier.width(8.dp).padding(horizontal = 4.dp))
                Text(
                    text = "Lock",
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
        },
        modifier = modifier,
        colors =
            TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.background,
                scrolledContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                titleContentColor = MaterialTheme.colorScheme.onBackground,
                actionIconContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
            ),
        scrollBehavior = scrollBehavior,
        actions = {
            // Premium and cloud actions are hidden in decoy mode.
            if (lockConfig != LockConfig.DECOY) {
                IconButton(onClick = onPremiumClick) {
                    Icon(imageVector = Icons.Filled.Star, contentDescription = null)
                }
            }
            if (lockConfig != LockConfig.DECOY) {
                IconButton(onClick = onCloudClick) {
                    Icon(imageVector = Icons.Filled.Cloud, contentDescription = null)
                }
            }
            Box {
                // The test tag lets UI tests find and open the overflow menu.
                IconButton(onClick = { menuVisible = !menuVisible }, modifier = Modifier.testTag("album_menu")) {
                    Icon(imageVector = Icons.Filled.MoreVert, contentDescription = null)
                }
                DropdownMenu(
                    expanded = menuVisible,
                    onDismissRequest = { menuVisible = false },
                    modifier = Modifier.background(MaterialTheme.colorScheme.surface),
                ) {
                    DropdownMenuItem(
                        text = {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Spacer(Modifier.width(12.dp))
                                // The label names the mode the user switches to. In grid view it
                                // reads "List view", and in list view it reads "Grid view".
                                Text(
                                    text = if (isGridView) "List view" else "Grid view",
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = MaterialTheme.colorScheme.onSurface,
                                )
                            }
                        },
                        onClick = {
                            menuVisible = false
                            onViewToggleClick()
                        },
                    )
                    // Selecting Sort closes the menu and calls onSortClick, which the screen maps
                    // to showing the sort sheet.
                    DropdownMenuItem(
                        text = {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Spacer(Modifier.width(12.dp))
                                Text(
                                    text = "Sort",
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = MaterialTheme.colorScheme.onSurface,
                                )
                            }
                        },
                        onClick = {
                            menuVisible = false
                            onSortClick()
                        },
                    )
                }
            }
        },
    )
}

/**
 * Animated banner driven entirely by its state. It shows while isVisible is true and displays the
 * message in the remaining width. An action button appears only when both actionLabel and onAction
 * are set, and Dismiss always calls onDismiss.
 */
@Composable
fun CloudFollowUpBanner(
    state: CloudFollowUpState,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    AnimatedVisibility(
        visible = state.isVisible,
        modifier = modifier.padding(horizontal = Dimens.paddingHorizontal, vertical = Dimens.paddingVertical),
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(Dimens.cornerRadius),
            color = MaterialTheme.colorScheme.inverseSurface,
            contentColor = MaterialTheme.colorScheme.inverseOnSurface,
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) lets the message take all the width left over, which pushes the
                // buttons to the end of the row.
                Box(
                    modifier = Modifier.weight(1f),
                ) {
                    Text(
                        text = state.message,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.inverseOnSurface,
                    )
                }
                // A label without a handler, or a handler without a label, shows no action button.
                if (state.actionLabel != null && state.onAction != null) {
                    Spacer(Modifier.width(8.dp).padding(horizontal = 4.dp))
                    TextButton(onClick = { state.onAction.invoke() }) {
                        Text(
                            text = state.actionLabel,
                            style = MaterialTheme.typography.labelLarge,
                            color = MaterialTheme.colorScheme.inversePrimary,
                        )
                    }
                }
                TextButton(onClick = onDismiss) {
                    Text(
                        text = "Dismiss",
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.inverseOnSurface,
                    )
                }
            }
        }
    }
}

/** The hint that hidden files are kept on this device only, in the same banner. */
@Composable
fun AlbumNoticeBanner(visible: Boolean, onDismiss: () -> Unit, modifier: Modifier = Modifier) {
    // Only visibility and message are given. The message is resolved with stringResource, so it
    // follows the current locale and configuration.
    CloudFollowUpBanner(
        CloudFollowUpState(isVisible = visible, message = stringResource(R.string.local_storage_hint)),
        onDismiss,
        modifier,
    )
}

