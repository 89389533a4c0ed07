package album.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import biometric.BiometricEnableDialog
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.google.accompanist.permissions.rememberPermissionState
import com.zenvaro.terence.sneaker.R
import com.callalin.activities.lock.DirectoryLockActivity
import com.callalin.activities.migrate.DeviceMigrateActivity
import com.callalin.presentation.viewmodels.AlbumUiEvent
import com.callalin.presentation.viewmodels.AlbumViewModel
import com.callalin.provider.domain.DirectoryInfo
import com.callalin.provider.domain.HiddenFileInfo
import dialog.ConfirmDialog
import dialog.ProgressDialog
import dialog.RenameAlbumDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import permission.PermissionRationaleDialog
import theme.AppTheme
import util.AppLogger
import app.helper.FeatureFlagHelper
import util.LaunchTracker
import app.helper.MediaListStore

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

    val context = LocalContext.current
    // 订阅 UI 状态
    val uiState by viewModel.getUiStateFlow().collectAsStateWithLifecycle()

    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()

    // 权限状态管理
    val storagePermissionsState = rememberMultiplePermissionsState(
        listOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
    )
    val cameraPermissionState = rememberPermissionState("android.permission.CAMERA")
    var showCameraPermissionDialog by remember { mutableStateOf(false) }

    if (showCameraPermissionDialog) {
        PermissionRationaleDialog(
            FeatureFlagHelper.PermissionType.CAMERA,
            { showCameraPermissionDialog = false },
            {
                // The dialog is closed before the system permission request is launched.
                showCameraPermissionDialog = false
                cameraPermissionState.launchPermissionRequest()
            }
        )
    }

    // 非首次进入时重置启动次数统计
    LaunchedEffect(uiState.isFirstLaunch()) {
        // The launch counter is reset once the state says this is not the first launch, and again
        // whenever that value changes.
        if (!uiState.isFirstLaunch()) {
            LaunchTracker.resetLaunchCount(context.applicationContext)
        }
    }

    // 存储权限变化时检查当前权限状态
    LaunchedEffect(storagePermissionsState.allPermissionsGranted) {
        // This re-runs whenever the combined storage grant flips, and the camera check result is
        // passed on to the ViewModel.
        val hasCameraPermission = FeatureFlagHelper.hasCameraPermission(context.applicationContext)
        viewModel.updatePermissionStatus(hasCameraPermission)
    }

    // 非首次进入且已有存储权限时，提示启用生物识别
    LaunchedEffect(uiState.isFirstLaunch(), uiState.hasStoragePermissions()) {
        // The biometric prompt is requested only after first launch has passed and storage access
        // exists.
        if (!uiState.isFirstLaunch() && uiState.hasStoragePermissions()) {
            viewModel.promptEnableBiometrics(context)
        }
    }

    var showAlbumOperationSheet by remember { mutableStateOf(false) }
    // skipPartiallyExpanded makes the sheet open straight to full height with no half-expanded
    // stop.
    val operationSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    var directoryInfo by remember { mutableStateOf<DirectoryInfo?>(null) }
    val photoLibSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    var showRenameDialog by remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    // 等待锁屏验证的相册及其位置
    var pendingLockDirectory by remember { mutableStateOf<Pair<DirectoryInfo, Int>?>(null) }
    var isUnlocked by remember { mutableStateOf(false) }
    // 解锁成功后要执行的操作
    var pendingCallback by remember { mutableStateOf<(() -> Unit)?>(null) }

    val mediaLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            // The result intent carries only a session id. The media list itself is fetched from
            // MediaListStore, and if nothing is stored for that id, nothing is set.
            result.data?.getStringExtra("selected_media_session_id")?.let { sessionId ->
                MediaListStore.takeMediaList(sessionId)?.let { media ->
                    viewModel.setPendingMedia(context, media)
                }
            }
        } else {
            AppLogger.d(TAG, context.getString(R.string.media_selection_cancelled))
        }
    }

    // 启动相册选择器的Activity Result Launcher
    val albumPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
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
    var selectedUri by remember { mutableStateOf<Uri?>(null) }
    val cameraLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture()
    ) { success ->
        if (success && selectedUri != null) {
            // 拍照成功，处理结果
            context.getString(R.string.log_photo_captured, selectedUri.toString())
            viewModel.saveCapturedMedia(context, selectedUri, isVideo = false)
            // The URI is cleared in both branches so that a later result can never save a file
            // from an earlier capture.
            selectedUri = null // 重置
        } else {
            context.getString(R.string.photo_capture_failed)
            // 显示拍照失败的提示
            viewModel.showMessage(context.getString(R.string.photo_capture_failed))
            selectedUri = null // 重置
        }
    }

    var targetUri by remember { mutableStateOf<Uri?>(null) }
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
            // albumLockLauncher serves two flows. Opening a locked album sets
            // pendingLockDirectory, and operation-sheet actions set pendingCallback. Each one is
            // run once after a successful unlock and then cleared.
            pendingLockDirectory?.let { pending ->
                openAlbum(context, pending.first, pending.second)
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
            // On cancel or failure both pending values are dropped, so a later unlock cannot run a
            // stale action.
            pendingCallback = null
        }
    }

    val onSetPasswordLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK && directoryInfo != null) {
            val password = result.data?.getStringExtra("lock_dir_password")
            // A missing or blank password returned by the picker is logged and never applied.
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
            val destDirName = result.data?.getStringExtra("dir_name")
            val destDirId = result.data?.getStringExtra("dir_id")
            context.getString(R.string.log_move_album_destination, destDirId ?: "null", destDirName ?: "null")
            // A blank destination id produces a message instead of a move.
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
            // Only the first selected item is used as the cover, and it is cast to HiddenFileInfo.
            if (!selectedPaths.isNullOrEmpty()) {
                val selectedPath = selectedPaths[0] as HiddenFileInfo?
                val coverPath = selectedPath?.safeThumbUrl ?: ""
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
    val listState = rememberLazyListState()
    val gridState = rememberLazyGridState()
    // 是否显示首次进入的设置弹窗
    var showFirstLaunchSettings by remember { mutableStateOf(false) }

    if (uiState.isBiometricDialogVisible()) {
        // enableBiometrics needs an Activity. If the context is not one, confirming does nothing
        // and the dialog stays open.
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

    // The migrate screen starts right away. On first launch the permission status is also
    // refreshed straight away, not when that screen returns.
    val contentAction: () -> Unit = {
        val intent = Intent(context, DeviceMigrateActivity::class.java)
        context.startActivity(intent)
        if (uiState.isFirstLaunch()) {
            viewModel.refreshPermissionStatus(context)
        }
    }
    // 首次进入：更新权限；非首次：打开设置弹窗
    var contentOnCreateAction:()->Unit =  {
        if (uiState.isFirstLaunch()) {
            viewModel.refreshPermissionStatus(context)
        }else{
            showFirstLaunchSettings = true
        }
    }

    // 恢复滚动位置所需的状态
    var lastScrollIndex by remember { mutableIntStateOf(0) }
    var lastScrollOffset by remember { mutableIntStateOf(0) }
    var shouldRestoreScroll by remember { mutableStateOf(false) }
    var isScrolled by remember { mutableStateOf(false) }

    // 监听滚动状态
    LaunchedEffect(listState) {
        // snapshotFlow emits only when the Boolean changes. Both list and grid write the same
        // isScrolled, so the last change wins.
        snapshotFlow { listState.firstVisibleItemIndex > 0 }
            .collect { isScrolled = it }
    }
    LaunchedEffect(gridState) {
        snapshotFlow { gridState.firstVisibleItemIndex > 0 }
            .collect { isScrolled = it }
    }

    // 处理 ViewModel 发出的一次性事件
    LaunchedEffect(viewModel, cameraPermissionState) {
        // collectLatest cancels the handler for an event when the next one arrives, so the
        // snackbar is shown in coroutineScope; that way a new event never cuts short a message
        // that is already on screen.
        viewModel.observeLockState().collectLatest { event ->
            when (event) {
                is AlbumUiEvent.ShowMessage -> coroutineScope.launch {
                    snackbarHostState.showSnackbar(event.message)
                }
                is AlbumUiEvent.PickMedia -> mediaLauncher.launch(event.intent)
                is AlbumUiEvent.PickAlbum -> albumPickerLauncher.launch(event.intent)
                is AlbumUiEvent.TakePhoto -> {
                    // The capture only starts when CAMERA is already granted. Otherwise the
                    // rationale dialog opens, and once permission is granted the user has to
                    // trigger the capture again because it is not retried automatically.
                    if (cameraPermissionState.status.isGranted) {
                        val uri = viewModel.createCaptureUri(context, isVideo = false)
                        // TakePicture reports only a Boolean, so the output URI is kept in state
                        // before launch and read back in the result callback.
                        selectedUri = uri
                        cameraLauncher.launch(uri)
                    } else {
                        showCameraPermissionDialog = true
                    }
                }
                is AlbumUiEvent.RecordVideo -> {
                    if (cameraPermissionState.status.isGranted) {
                        val uri = viewModel.createCaptureUri(context, isVideo = true)
                        // CaptureVideo also reports only a Boolean, so the target URI is stored
                        // before launch for the same reason.
                        targetUri = uri
                        videoLauncher.launch(uri)
                    } else {
                        showCameraPermissionDialog = true
                    }
                }
                is AlbumUiEvent.Navigate -> navController.navigate(event.route)
                else -> Unit
            }
        }
    }

    // 选择前记录当前滚动位置，列表刷新后再恢复
    val onPhotoLibItemSelected: (Int) -> Job = { index ->
        coroutineScope.launch {
            // The scroll position of whichever layout is showing is saved before the selection
            // changes the album list, so the effect keyed on getAlbums() can restore it.
            if (uiState.isGridView()) {
                lastScrollIndex = gridState.firstVisibleItemIndex
                lastScrollOffset = gridState.firstVisibleItemScrollOffset
            } else {
                lastScrollIndex = listState.firstVisibleItemIndex
                lastScrollOffset = listState.firstVisibleItemScrollOffset
            }
            shouldRestoreScroll = true
            viewModel.selectPhotoLibItem(index)
        }
    }

    // 加锁相册需先通过锁屏验证，成功后再执行操作
    val requireUnlock: (() -> Unit) -> Unit = { action ->
        val directory = directoryInfo
        if (directory != null && directory.isLocked) {
            // The lock screen receives the album's id, name and stored password through these
            // extras.
            val intent = Intent(context, DirectoryLockActivity::class.java)
            intent.putExtra("lock_directory_id", directoryInfo!!.dirId)
            intent.putExtra("lock_directory_name", directoryInfo!!.directoryName)
            intent.putExtra("lock_dir_password", directoryInfo!!.dirPassword)
            // The action is stored before the lock screen is launched because it only runs from
            // the result callback.
            pendingCallback = action
            albumLockLauncher.launch(intent)
        } else {
            action()
        }
    }

    // This runs on every change to the album list, but it only scrolls when a photo-library
    // selection requested a restore.
    LaunchedEffect(uiState.getAlbums()) {
        if (shouldRestoreScroll) {
            // The saved index is checked against the new list. For example, a saved index of 12
            // with a new list of 10 albums skips the scroll.
            if (lastScrollIndex >= 0 && lastScrollIndex < uiState.getAlbums().size) {
                if (uiState.isGridView()) {
                    gridState.scrollToItem(lastScrollIndex, lastScrollOffset)
                } else {
                    listState.scrollToItem(lastScrollIndex, lastScrollOffset)
                }
            }
            // The flag is cleared even when no scroll happened, so later list updates do not jump
            // the view.
            shouldRestoreScroll = false
        }
    }

    if (uiState.isProgressVisible()) {
        ProgressDialog(
            uiState.getProgressText(),
            uiState.getProgressCurrent(),
            uiState.getProgressMax(),
            uiState.getSingleFileProgress(),
            {}
        )
    }

    AppTheme(false) {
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
                uiState.isGridView(),
                { viewModel.toggleGridView() },
                { (context as? Activity)?.finish() },
                { viewModel.triggerAlbumRefresh() },
                {
                    // This opens the system app-details settings page for this package, where
                    // permissions can be changed by hand.
                    context.startActivity(
                        Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.packageName, null)
                        )
                    )
                }
            )

            // -- 云相册后续动作提示卡 --
            CloudFollowUpBanner(
                uiState.getCloudFollowUp(),
                { viewModel.dismissCloudFollowUp() }
            )

            AlbumNoticeBanner(
                uiState.getNotice(),
                { viewModel.dismissNotice() }
            )

            // Without storage permission only the request page is shown. With it, first launch
            // shows the empty state and every later launch shows the album list.
            if (uiState.hasStoragePermissions()) {
                if (uiState.isFirstLaunch()) {
                    EmptyAlbum(contentOnCreateAction, contentAction, Modifier.weight(1f))
                } else {
                    AlbumContentArea(
                        uiState,
                        listState,
                        gridState,
                        { directory: DirectoryInfo, index: Int ->
                            if (directory.isLocked) {
                                // The directory and its index are kept until the lock screen
                                // returns RESULT_OK, and then the album opens at that same
                                // position.
                                pendingLockDirectory = directory to index
                                val intent = Intent(context, DirectoryLockActivity::class.java)
                                intent.putExtra("lock_directory_id", directory.dirId)
                                intent.putExtra("lock_directory_name", directory.directoryName)
                                intent.putExtra("lock_dir_password", directory.dirPassword)
                                albumLockLauncher.launch(intent)
                            } else {
                                openAlbum(context, directory, index)
                            }
                        },
                        { directory: DirectoryInfo ->
                            directoryInfo = directory
                            showAlbumOperationSheet = true
                        },
                        contentOnCreateAction,
                        contentAction,
                        { route: String -> navController.navigate(route) },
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

        // The sheet needs a target directory. Dismissing it clears both the target and isUnlocked,
        // so the next sheet asks for unlock again.
        if (showAlbumOperationSheet && directoryInfo != null) {
            ModalBottomSheet(
                onDismissRequest = {
                    showAlbumOperationSheet = false
                    directoryInfo = null
                    isUnlocked = false
                },
                sheetState = operationSheetState,
            ) {
                directoryInfo?.let { directory ->
                    AlbumOperationSheetContent(
                        directory = directory,
                        onSetPassword = { intent: Intent -> requireUnlock { onSetPasswordLauncher.launch(intent) } },
                        onRename = { requireUnlock { showRenameDialog = true } },
                        onMoveAlbum = { intent: Intent -> requireUnlock { moveAlbumPickerLauncher.launch(intent) } },
                        onSetCover = { intent: Intent -> requireUnlock { setCoverPickerLauncher.launch(intent) } },
                        onDelete = { requireUnlock { showDeleteDialog = true } },
                        onLock = { viewModel.lockAlbum(directory.dirId, context) },
                        onClose = {
                            coroutineScope.launch { operationSheetState.hide() }.invokeOnCompletion {
                                // The flag is cleared only after the hide animation finishes.
                                // directoryInfo is kept, so the rename and delete dialogs opened
                                // from the sheet still have their target.
                                showAlbumOperationSheet = false
                            }
                        }
                    )
                }
            }
        }

        // The rename and delete dialogs depend on directoryInfo still being set after the sheet is
        // closed through onClose.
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

        if (showFirstLaunchSettings) {
            FirstLaunchSettingsDialog(
                { showFirstLaunchSettings = false },
                {
                    viewModel.refreshPermissionStatus(context)
                    showFirstLaunchSettings = false
                }
            )
        }

        if (uiState.isPhotoLibSheetVisible()) {
            ModalBottomSheet(
                onDismissRequest = { viewModel.hidePhotoLibSheet() },
                sheetState = photoLibSheetState,
            ) {
                PhotoLibSheetContent(uiState.getAlbums(), onPhotoLibItemSelected)
            }
        }
    }
}
