/*
 * Keeps album records in the local database and mirrors album changes to a cloud API. Each write
 * method (create, rename, move, password set or cancel, trash) first queues its local change on
 * serialExecutor and then, for a logged-in user, enqueues an asynchronous API call whose outcome
 * is only logged. Read methods are suspend functions on Dispatchers.IO that query
 * DirectoryRepository2 or FileDbHelper and fill counts and display covers on each item.
 * getDirectoryListFromCloud works the other way round: it converts a server listing into local
 * rows, stores per-album remote-only counts, and then looks up covers for albums that have files
 * but no usable cover.
 */
package com.callalin.data.repository.directory

import android.content.Context
import android.text.TextUtils
import android.util.Log
import app.api.ApiClient
import cloud.CloudAuthChecker
import com.zenvaro.terence.sneaker.R
import com.callalin.application.SneakerApplication
import com.callalin.entity.CloudDirectoryInfo
import com.callalin.entity.CloudFileInfo
import com.callalin.entity.request.AddDirectoryRequest
import com.callalin.entity.request.DirPasswordOperationRequest
import com.callalin.entity.request.DirectoryListRequest
import com.callalin.entity.request.FileListRequest
import com.callalin.entity.request.MoveDirectoryRequest
import com.callalin.entity.request.TrashDirectoryRequest
import com.callalin.entity.request.UpdateDirectoryRequest
import com.callalin.entity.response.ApiResponse
import com.callalin.interfaces.ApiCallback
import com.callalin.lock.app.AppLockManager
import com.callalin.provider.domain.DirectoryInfo
import com.callalin.provider.domain.HiddenFileInfo
import app.directory.DirectoryRepository2
import app.directory.FileDbHelper
import executor.SerialExecutor
import app.helper.PreferUtil
import app.helper.PremiumHelper
import app.helper.SneakerUtils
import app.helper.UserHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class DirectoryRepository {
    /**
     * Every database write in this class goes through this executor, and later tasks rely on
     * running after earlier ones. For example, the sync-state mark in createDirectory must find
     * the row that the earlier save created. It wraps a fixed pool of three threads.
     */
    val serialExecutor: Executor = SerialExecutor(Executors.newFixedThreadPool(3))
    private val TAG = "DirectoryModel"
    /**
     * It is never changed, so getDirectoryListFromCloud only ever asks for the first page of up to
     * mPageSize entries.
     */
    private val mPageIndex = 1

    /**
     * Decides which cover an album shows. If the album has no local files, only an http or https
     * cover is kept. For example, a coverUrl of "/sdcard/a.jpg" with a count of 0 becomes "". If
     * the album has local files, a non-empty cover stored in the database replaces coverUrl. An
     * empty stored cover leaves coverUrl as it was.
     */
    private fun applyDisplayCover(
        info: DirectoryInfo,
        localFileCount: Int,
        dbCover: String?,
    ) {
        if (localFileCount == 0) {
            if (!isRemoteCover(info.coverUrl)) {
                info.coverUrl = ""
            }
        } else if (!TextUtils.isEmpty(dbCover)) {
            info.coverUrl = dbCover
        }
    }

    /**
     * The local unlock is queued before the login check, so it takes effect even when the user is
     * logged out or the server call later fails. The server request carries the old password, not
     * the new empty one.
     */
    fun cancelDirectoryPassword(context: Context, dirId: String, oriPassword: String) {
        serialExecutor.execute {
            // The preference key is the album id itself, and clearing it means writing an empty
            // string.
            PreferUtil.putStringWithContext(dirId, "", context)
            DirectoryRepository2.getInstance()
                .updateDirectoryLock(context.contentResolver, dirId, "", true)
        }
        if (!UserHelper.isLoggedIn(SneakerApplication.getContext())) {
            return
        }
        val dirPasswordOperationRequest = DirPasswordOperationRequest()
        dirPasswordOperationRequest.dirId = dirId
        dirPasswordOperationRequest.password = oriPassword
        ApiClient.getApiService().cancelDirectoryPassword(dirPasswordOperationRequest)
            .enqueue(object : ApiCallback<ApiResponse<*>>() {
                override fun onSuccess(response: ApiResponse<*>?) {
                    SneakerUtils.logMessage(TAG, "cancelDirectoryPassword success")
                }

                override fun onError(errorCode: Int, errorMessage: String) {
                    SneakerUtils.logMessage(TAG, "cancel directory password = $errorCode")
                }
            })
    }

    /**
     * A null argument throws a NullPointerException at the first field access. The method also
     * runs a database count, so it has to be called off the main thread; getDirectoryListFromCloud
     * calls it inside a serialExecutor task.
     */
    fun convertCloudDirectoryTooLocalDirectory(cloudDirectoryInfo: CloudDirectoryInfo?): DirectoryInfo {
        val directoryInfo = DirectoryInfo()
        directoryInfo.dirPassword = cloudDirectoryInfo!!.dirPassword
        directoryInfo.directoryType = cloudDirectoryInfo.directoryType
        directoryInfo.isLocked = cloudDirectoryInfo.isLocked
        directoryInfo.coverUrl = cloudDirectoryInfo.coverUrl
        directoryInfo.dirId = cloudDirectoryInfo.dirId
        directoryInfo.state = cloudDirectoryInfo.state
        val contentResolver = SneakerApplication.getContext().contentResolver
        val localSyncedFileCount = FileDbHelper.getInstance().countFiles(
            contentResolver,
            cloudDirectoryInfo.dirId
        )
        val cloudFileCount = cloudDirectoryInfo.fileCount
        // Files on the server that have no local row. For example, a cloud count of 12 with 5
        // local rows gives 7. A cloud count of 3 with 5 local rows gives 0 rather than -2.
        directoryInfo.remoteOnlyCount = (cloudFileCount - localSyncedFileCount).coerceAtLeast(0)
        SneakerUtils.logMessage(
            TAG,
            "name " + cloudDirectoryInfo.directoryName + " cloudFileCount = " + cloudFileCount + " localSyncedFileCount = " + localSyncedFileCount + " remoteOnlyCount = " + directoryInfo.remoteOnlyCount
        )
        // Marked as synced because the record came from the server.
        directoryInfo.isSyncToCloud = true
        directoryInfo.uid = cloudDirectoryInfo.uid
        directoryInfo.directoryName = cloudDirectoryInfo.directoryName
        directoryInfo.coverFileId = cloudDirectoryInfo.coverFileId
        directoryInfo.mode = cloudDirectoryInfo.mode
        directoryInfo.parentDirId = cloudDirectoryInfo.parentDirId
        // Both dates are stored as strings that hold the result of parseDateToMillis on the
        // server's long date format.
        directoryInfo.createdDate =
            "" + SneakerUtils.parseDateToMillis(
                cloudDirectoryInfo.createdTime,
                SneakerUtils.dateFormatLong
            )

        directoryInfo.updatedDate =
            "" + SneakerUtils.parseDateToMillis(
                cloudDirectoryInfo.updatedTime,
                SneakerUtils.dateFormatLong
            )
        return directoryInfo
    }

    fun createDirectory(context: Context, directoryInfo: DirectoryInfo) {
        // The current lock mode is written onto the shared object before the save is queued, so
        // both the local row and the upload carry the same mode.
        directoryInfo.mode = AppLockManager.instance.currentMode()
        serialExecutor.execute {
            DirectoryRepository2.getInstance()
                .saveDirectory(context.contentResolver, directoryInfo, true)
        }
        if (!UserHelper.isLoggedIn(SneakerApplication.getContext())) {
            return
        }
        // Unlike the rename, move and password methods, creation also needs canSyncToCloud before
        // it uploads.
        if (!CloudAuthChecker.canSyncToCloud(context)) {
            return
        }
        val directoryName = directoryInfo.directoryName
        val dirId = directoryInfo.dirId
        val dirPassword = directoryInfo.dirPassword
        val fileCount = directoryInfo.fileCount
        val isEmpty = TextUtils.isEmpty(dirPassword)
        val addDirectoryRequest = AddDirectoryRequest()
        addDirectoryRequest.coverUrl = directoryInfo.coverUrl
        addDirectoryRequest.directoryName = directoryName
        addDirectoryRequest.dirId = dirId
        addDirectoryRequest.fileCount = fileCount
        addDirectoryRequest.dirPassword = dirPassword
        // The locked flag comes only from whether a password is present. A null or empty password
        // sends false.
        addDirectoryRequest.isLocked = !isEmpty
        // This is the same state value that getDirectoryListFromCloud and fetchCoverFile send in
        // their queries.
        addDirectoryRequest.state = 1
        addDirectoryRequest.directoryType = directoryInfo.directoryType
        addDirectoryRequest.mode = directoryInfo.mode
        addDirectoryRequest.parentDirId = directoryInfo.parentDirId
        ApiClient.getApiService().uploadDirectory(addDirectoryRequest).enqueue(object : ApiCallback<ApiResponse<*>>() {
            override fun onSuccess(response: ApiResponse<*>?) {
                SneakerUtils.logMessage(TAG, "updateDirectory success")
                // A missing uid is filled from the current user before the sync mark is written,
                // so the row records an owner.
                if (TextUtils.isEmpty(directoryInfo.uid)) {
                    directoryInfo.uid = UserHelper.getUiUidText(context)
                }
                // The row is marked as synced only after the server accepts it. On error it stays
                // unsynced, and the failure is only logged. The mark is queued behind the local
                // save, so it always finds the row.
                serialExecutor.execute {
                    val updateState = DirectoryRepository2.getInstance().updateDirSyncState(
                        context.contentResolver, directoryInfo.dirId, directoryInfo.uid, 1, false
                    )
                    SneakerUtils.logMessage(
                        TAG,
                        directoryInfo.directoryName + " update sync state " + updateState
                    )
                }
            }

            override fun onError(errorCode: Int, errorMessage: String) {
                SneakerUtils.logMessage(TAG, "udate error = $errorCode")
            }
        })
    }

    /**
     * 로컬 DB의「Camera」앨범을 찾고, 없으면 새로 만들어 로컬 DB에만 저장한다.
     */
    suspend fun findOrCreateDefaultCameraAlbum(context: Context): Result<DirectoryInfo> =
        withContext(Dispatchers.IO) {
            // The lookup key is a localized string resource, so the album name being searched
            // changes with the device language.
            val defaultAlbumName = context.getString(R.string.camera)
            try {
                // 1. Check if "Camera" album already exists
                val existingAlbum = dirDbHelper.queryDirectoryByName(context.contentResolver, defaultAlbumName)

                if (existingAlbum != null) {
                    Log.d(TAG, "Found existing Camera album: ${existingAlbum.dirId}")
                    return@withContext Result.success(existingAlbum)
                }

                // 2. If not found, create a new "Camera" album record
                val newAlbum = DirectoryInfo().apply {
                    directoryName = defaultAlbumName
                    // A new UUID is generated here, so each time this branch runs it creates a
                    // distinct album id.
                    dirId = SneakerUtils.generateUuid()
                    directoryType = "GALLERY"
                    isLocked = false // Explicitly set as not locked
                    // A logged-out user gets an album with no uid set here.
                    if (UserHelper.isLoggedIn(context)) {
                        uid = UserHelper.getUiUidText(context)
                    }
                    mode = AppLockManager.instance.currentMode()
                }

                // 3. Save to the local database
                val success =
                    dirDbHelper.saveDirectoryForMode(context.contentResolver, newAlbum, true, false)

                if (success) {
                    Log.d(TAG, "Successfully created Camera album: ${newAlbum.dirId}")
                    Result.success(newAlbum)
                } else {
                    Log.e(TAG, "Failed to create Camera album in database.")
                    Result.failure(Exception("Failed to create Camera album"))
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error finding or creating Camera album", e)
                Result.failure(e)
            }
        }

    /**
     * 로컬 DB에서 최상위(루트) 앨범 목록을 가져와 개수와 표시용 커버를 채운다.
     */
    suspend fun getAllDirectories(context: Context): Result<List<DirectoryInfo>> =
        withContext(Dispatchers.IO) {
            // The root folders are changed in place and returned. Errors become a failed Result.
            return@withContext try {
                SneakerUtils.logMessage(TAG, "Querying root folders from DirDBHelper")
                val directories =
                    DirectoryRepository2.getInstance().queryRootFolders(context.contentResolver)
                SneakerUtils.logMessage(TAG, "Found ${directories.size} root directories")
                // Evaluated once per call and shared by every album in the loop.
                val cloudActive = AlbumCountCalculator.isCloudActive(context)
                for (directoryInfo in directories) {
                    // The stored cover is read first. Then the count that
                    // AlbumCountCalculator.fill returns decides, through applyDisplayCover,
                    // whether that cover or only a remote one is shown.
                    val dbCover =
                        DirectoryRepository2.getInstance().getCoverUrl(directoryInfo.dirId)
                    val localFileCount = AlbumCountCalculator.fill(context, directoryInfo, cloudActive)
                    SneakerUtils.logMessage(
                        TAG,
                        "localFileCount=$localFileCount subAlbumCount=${directoryInfo.subAlbumCount} total=${directoryInfo.fileCount}"
                    )
                    applyDisplayCover(directoryInfo, localFileCount, dbCover)
                }
                Result.success(directories)

            } catch (e: Exception) {
                Log.e(TAG, "Error fetching directories", e)
                Result.failure(e)
            }
        }

    /**
     * There is no callback to the caller. Results appear only as database rows. Logged-out users
     * and free users return at once without making a request.
     */
    fun getDirectoryListFromCloud(context: Context, parentDirId: String? = null) {
        if (!UserHelper.isLoggedIn(context)) {
            return
        }
        if (PremiumHelper.isFreeUser(context)) {
            return
        }
        val requestBean = DirectoryListRequest()
        requestBean.state = 1
        requestBean.pageIndex = mPageIndex
        requestBean.pageSize = mPageSize
        requestBean.mode = AppLockManager.instance.currentMode()
        requestBean.parentDirId = parentDirId
        ApiClient.getApiService().getDirectoryList(requestBean)
            .enqueue(object : ApiCallback<ApiResponse<List<CloudDirectoryInfo>?>>() {
                override fun onError(errorCode: Int, errorMessage: String) {
                    SneakerUtils.logMessage(
                        TAG,
                        String.format("errorCode %s errorMessage %s", errorCode, errorMessage)
                    )
                }

                override fun onSuccess(response: ApiResponse<List<CloudDirectoryInfo>?>?) {
                    // A null or empty list ends the call before the executor task, so
                    // migrateRemoteOnlyCount does not run either.
                    if (SneakerUtils.isListEmpty(response?.data)) {
                        return
                    }
                    serialExecutor.execute {
                        val cloudDirectoryInfoList = response?.data
                        val repository = DirectoryRepository2.getInstance()
                        // Runs once per non-empty response, before any album from this response is
                        // saved.
                        repository.migrateRemoteOnlyCount(context.contentResolver)
                        val directoriesListSize = cloudDirectoryInfoList!!.size
                        // 파일이 있는 앨범 id — 커버가 없으면 아래에서 클라우드로 채운다.
                        val directoriesPendingCoverFix = mutableListOf<String>()
                        for ((position, cloudDirectoryInfo) in cloudDirectoryInfoList.withIndex()) {
                            val directoryInfo = convertCloudDirectoryTooLocalDirectory(cloudDirectoryInfo)
                            repository.saveDirectory(context.contentResolver, directoryInfo, false)
                            val dirIdForCount = directoryInfo.dirId
                            // The last argument is true only for the final entry. With three
                            // albums, only position 2 passes true.
                            repository.setRemoteOnlyCount(
                                context.contentResolver,
                                dirIdForCount,
                                directoryInfo.remoteOnlyCount,
                                position == directoriesListSize - 1
                            )
                            // Only albums that the server reports as holding files, and that have
                            // a non-empty id, are checked for a missing cover.
                            if (cloudDirectoryInfo != null && cloudDirectoryInfo.fileCount > 0 && directoryInfo.dirId.isNotEmpty()) {
                                directoriesPendingCoverFix.add(directoryInfo.dirId)
                            }
                        }
                        // Runs inside the same executor task, so its blocking network calls happen
                        // on that worker thread after all saves are done.
                        fillMissingCoversFromCloud(context, directoriesPendingCoverFix)
                    }

                }
            })
    }

    /**
     * For each album id, it skips the album if a usable cover exists, and otherwise fetches the
     * first file with a thumbnail. It stores that file's row and sets the thumbnail URL as the
     * cover path. A single notifyAllChanged is sent at the end if any update succeeded. For
     * example, with ids a, b and c, where a has a cover, b's fetch fails and c is updated, exactly
     * one notification is sent.
     */
    private fun fillMissingCoversFromCloud(context: Context, dirIds: List<String>) {
        if (dirIds.isEmpty()) return
        var anyUpdated = false
        for (dirId in dirIds) {
            if (hasUsableCover(dirId)) continue
            val firstFile = fetchCoverFile(dirId) ?: continue
            val thumbUrl = firstFile.thumbnailUrl ?: continue
            val hiddenInfo = cloudFileToHidden(firstFile)
            // The file row is saved even when updateCoverPath then returns false.
            FileDbHelper.getInstance().saveFiles(context.contentResolver, listOf(hiddenInfo))
            if (DirectoryRepository2.getInstance().updateCoverPath(
                    context.contentResolver, dirId, thumbUrl, false
                )
            ) {
                anyUpdated = true
            }
        }
        if (anyUpdated) {
            DirectoryRepository2.getInstance().notifyAllChanged(context.contentResolver)
        }
    }

    /**
     * The album counts as covered if either the stored cover URL or the cover path column passes
     * isDisplayableCover.
     */
    private fun hasUsableCover(dirId: String): Boolean {
        if (isDisplayableCover(DirectoryRepository2.getInstance().getCoverUrl(dirId))) return true
        val context = SneakerApplication.getContext()
        return isDisplayableCover(
            DirectoryRepository2.getInstance().getCoverPath(context.contentResolver, dirId)
        )
    }

    /**
     * A blank value fails. An http or https value passes without being downloaded. Any other value
     * is treated as a local path, and SneakerUtils.isFileNonEmpty decides whether it passes.
     */
    private fun isDisplayableCover(cover: String?): Boolean {
        if (cover.isNullOrBlank()) return false
        if (isRemoteCover(cover)) return true
        return SneakerUtils.isFileNonEmpty(cover)
    }

    private fun isRemoteCover(cover: String?): Boolean {
        if (cover.isNullOrBlank()) return false
        return cover.startsWith("http://") || cover.startsWith("https://")
    }

    /**
     * execute() makes the request on the calling thread and blocks it until the response arrives.
     * Only the first page of COVER_LOOKUP_PAGE_SIZE files is looked at. If none of those ten files
     * has a thumbnail, the result is null even when later files have one.
     */
    private fun fetchCoverFile(dirId: String): CloudFileInfo? {
        val request = FileListRequest()
        request.dirId = dirId
        request.pageIndex = 1
        request.pageSize = COVER_LOOKUP_PAGE_SIZE
        request.state = 1
        request.sortMode = COVER_LOOKUP_SORT_DATE_DESC
        request.mode = AppLockManager.instance.currentMode()
        return try {
            val response = ApiClient.getApiService().getFileList(request).execute().body()
            // A missing body or an unsuccessful response gives null, so the album is skipped and
            // stays without a cover.
            if (response == null || !response.isSuccess) {
                SneakerUtils.logMessage(
                    TAG,
                    "fetch album cover failed dirId=$dirId code=${response?.code}"
                )
                null
            } else {
                response.data?.firstOrNull { !it.thumbnailUrl.isNullOrBlank() }
            }
        } catch (e: Exception) {
            SneakerUtils.logMessage(TAG, "fetch album cover error dirId=$dirId ${e.message}")
            null
        }
    }

    /**
     * Builds a local file row from a server file so the chosen cover has a matching record. Both
     * directory and src_dir come from srcDir. The mode is taken from the current lock state, not
     * from the server record.
     */
    private fun cloudFileToHidden(cloudInfo: CloudFileInfo): HiddenFileInfo {
        val info = HiddenFileInfo()
        info.created_time =
            SneakerUtils.parseDateToMillis(cloudInfo.createdTime, SneakerUtils.dateFormatLong)
                .toString()
        info.destdir_id = cloudInfo.dirId
        info.directory = cloudInfo.srcDir
        info.fileId = cloudInfo.fileId
        info.fileName = cloudInfo.fileName
        info.fileSize = cloudInfo.fileSize
        info.format = cloudInfo.format
        info.isEncrypted = cloudInfo.isEncrypted
        info.md5 = cloudInfo.md5
        info.src_dir = cloudInfo.srcDir
        info.src_path = cloudInfo.srcPath
        info.state = cloudInfo.state
        info.thumbUrl = cloudInfo.thumbnailUrl
        // A type that is null or not numeric becomes 0. For example, "2" gives 2 and "video" gives
        // 0.
        info.type = cloudInfo.type?.toIntOrNull() ?: 0
        info.uid = cloudInfo.uid
        info.update_time =
            SneakerUtils.parseDateToMillis(cloudInfo.updateTime, SneakerUtils.dateFormatLong)
                .toString()
        info.url = cloudInfo.url
        info.encryptKey = cloudInfo.encryptedKey
        info.mode = AppLockManager.instance.currentMode()
        return info
    }

    suspend fun loadFilesFromDirectory(context: Context, dirID: String): List<HiddenFileInfo> =
        withContext(Dispatchers.IO) {
            val contentResolver = context.contentResolver
            // There is no try/catch here, so database errors reach the caller, unlike the other
            // read methods.
            FileDbHelper.getInstance().queryFilesInDir(contentResolver, dirID)
        }

    /**
     * Fills counts and display covers the same way getAllDirectories does, but any error returns
     * an empty list. Callers therefore cannot tell a failure from a folder with no subfolders.
     */
    suspend fun loadSubDirectories(context: Context, parentDirId: String): List<DirectoryInfo> =
        withContext(Dispatchers.IO) {
            try {
                val directories =
                    DirectoryRepository2.getInstance().querySubDirectories(context.contentResolver, parentDirId)
                Log.d(TAG, "Found ${directories.size} root directories")
                val cloudActive = AlbumCountCalculator.isCloudActive(context)
                for (directoryInfo in directories) {
                    val dbCover =
                        DirectoryRepository2.getInstance().getCoverUrl(directoryInfo.dirId)
                    val localFileCount = AlbumCountCalculator.fill(context, directoryInfo, cloudActive)
                    applyDisplayCover(directoryInfo, localFileCount, dbCover)
                }
                directories
            } catch (e: Exception) {
                Log.e(TAG, "Error fetching directories", e)
                emptyList()
            }
        }

    /**
     * The caller must already have set parentDirId to the destination. That field becomes
     * targetDirId in the request, and the whole object is saved locally first.
     */
    fun moveDirectory(context: Context, directoryInfo: DirectoryInfo) {
        serialExecutor.execute {
            DirectoryRepository2.getInstance()
                .saveDirectory(context.contentResolver, directoryInfo, true)
        }
        if (!UserHelper.isLoggedIn(SneakerApplication.getContext())) {
            return
        }
        val moveDirectoryRequest = MoveDirectoryRequest()
        moveDirectoryRequest.sourceDirId = directoryInfo.dirId
        moveDirectoryRequest.targetDirId = directoryInfo.parentDirId
        ApiClient.getApiService().moveDirectory(moveDirectoryRequest).enqueue(object : ApiCallback<ApiResponse<*>>() {
            override fun onSuccess(response: ApiResponse<*>?) {
                SneakerUtils.logMessage(TAG, "move Directory success")
            }

            override fun onError(errorCode: Int, errorMessage: String) {
                SneakerUtils.logMessage(TAG, "move  error = $errorCode")
            }
        })
    }

    /**
     * The lock is updated in the database with the new password. Unlike cancelDirectoryPassword,
     * no preference entry is written.
     */
    fun setDirectoryPassword(context: Context, dirId: String, password: String) {
        serialExecutor.execute {
            DirectoryRepository2.getInstance()
                .updateDirectoryLock(context.contentResolver, dirId, password, true)
        }
        if (!UserHelper.isLoggedIn(SneakerApplication.getContext())) {
            return
        }
        val dirPasswordOperationRequest = DirPasswordOperationRequest()
        dirPasswordOperationRequest.dirId = dirId
        dirPasswordOperationRequest.password = password
        ApiClient.getApiService().setDirectoryPassword(dirPasswordOperationRequest)
            .enqueue(object : ApiCallback<ApiResponse<*>>() {
                override fun onSuccess(response: ApiResponse<*>?) {
                    SneakerUtils.logMessage(TAG, "setDirectoryPassword success")
                }

                override fun onError(errorCode: Int, errorMessage: String) {
                    SneakerUtils.logMessage(TAG, "update directory password = $errorCode")
                }
            })
    }

    fun trashDirectory(context: Context, directoryInfo: DirectoryInfo) {
        // The id is read before the task is queued, and that value is the one used for the local
        // delete.
        val dirId = directoryInfo.dirId
        serialExecutor.execute {
            DirectoryRepository2.getInstance()
                .deleteDirectory(context.contentResolver, dirId, true)
        }
        if (!UserHelper.isLoggedIn(SneakerApplication.getContext())) {
            return
        }
        val trashDirectoryRequest = TrashDirectoryRequest()
        // The server request always holds a single-element list with this album's id.
        trashDirectoryRequest.dirIdList = listOf(directoryInfo.dirId)
        trashDirectoryRequest.state = -1
        ApiClient.getApiService().trashDirectory(trashDirectoryRequest).enqueue(object : ApiCallback<ApiResponse<*>>() {
            override fun onSuccess(response: ApiResponse<*>?) {
                SneakerUtils.logMessage(TAG, "trashDirectory success")
            }

            override fun onError(errorCode: Int, errorMessage: String) {
                SneakerUtils.logMessage(TAG, "trashDirectory error = $errorCode")
            }
        })
    }

    /**
     * Changes only the local cover store. No server request is made. This is the value that the
     * list methods read as dbCover, which applyDisplayCover uses when the album has local files.
     */
    suspend fun updateAlbumCover(context: Context, directoryInfo: DirectoryInfo, coverUrl: String) {
        withContext(Dispatchers.IO) {
            DirectoryRepository2.getInstance().saveCoverUrl(directoryInfo.dirId, coverUrl)
        }
    }

    /**
     * The whole object is saved locally. The server receives only the id and the new name.
     */
    fun updateDirectoryName(context: Context, directoryInfo: DirectoryInfo) {
        serialExecutor.execute {
            DirectoryRepository2.getInstance()
                .saveDirectory(context.contentResolver, directoryInfo, true)
        }
        if (!UserHelper.isLoggedIn(SneakerApplication.getContext())) {
            return
        }
        val updateDirectoryRequest = UpdateDirectoryRequest()
        updateDirectoryRequest.newDirectoryName = directoryInfo.directoryName
        updateDirectoryRequest.dirId = directoryInfo.dirId
        ApiClient.getApiService().updateDirectoryName(updateDirectoryRequest)
            .enqueue(object : ApiCallback<ApiResponse<*>>() {
                override fun onSuccess(response: ApiResponse<*>?) {
                    SneakerUtils.logMessage(TAG, "updateDirectory success")
                }

                override fun onError(errorCode: Int, errorMessage: String) {
                    SneakerUtils.logMessage(TAG, "udate error = $errorCode")
                }
            })
    }

    /**
     * Queued behind earlier tasks on serialExecutor. For every folder it calls notifyDirChanged,
     * and it computes no counts itself.
     */
    fun updateLocalDirectoryFileCount(context: Context) {
        serialExecutor.execute {
            val directoryList =
                DirectoryRepository2.getInstance().queryAllFolder(context.contentResolver)
            if (SneakerUtils.isListEmpty(directoryList)) {
                SneakerUtils.logMessage(TAG, "directoryList is empty")
                return@execute
            }
            directoryList!!.forEachIndexed { index, directoryInfo ->
                SneakerUtils.logMessage(TAG, "updating dir = " + directoryInfo.directoryName)
                // 마지막 앨범에서만 변경 알림을 보낸다.
                DirectoryRepository2.getInstance().notifyDirChanged(
                    context.contentResolver,
                    directoryInfo.dirId,
                    index == directoryList.size - 1
                )
            }
        }
    }

    companion object {
        /**
         * The number of files fetchCoverFile inspects when it looks for a thumbnail.
         */
        private const val COVER_LOOKUP_PAGE_SIZE = 10
        /**
         * Sent unchanged as sortMode in the cover lookup request.
         */
        private const val COVER_LOOKUP_SORT_DATE_DESC = 3
    }

    /**
     * Declared after the companion object, but it is a plain value that is read only when requests
     * are built, so the declaration order does not matter.
     */
    private val mPageSize: Int = 100
    /**
     * Holds the instance returned when this repository is built. Only
     * findOrCreateDefaultCameraAlbum uses it; the other methods call getInstance() each time.
     */
    private val dirDbHelper: DirectoryRepository2 = DirectoryRepository2.getInstance()
}
