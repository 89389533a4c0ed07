package com.callalin.presentation.viewmodels

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.helper.FileSorter
import helper.MediaFileReader
import com.zenvaro.terence.sneaker.R
import com.callalin.data.repository.directory.DirectoryRepository
import repository.FileRepository
import com.callalin.provider.domain.DirectoryInfo
import com.callalin.service.CloudFollowUpWorker
import followup.FollowUpSnapshot
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AlbumViewModel(application: Application) : AndroidViewModel(application) {

    private val directoryRepository = DirectoryRepository()
    private val fileRepository = FileRepository()

    // 影册首页 UI 状态入口。
    private val _albumState = MutableStateFlow(AlbumState())
    val albumState: StateFlow<AlbumState> = _albumState.asStateFlow()

    private inner class DirectoryFlowCollector : FlowCollector<FollowUpSnapshot?> {
        override suspend fun emit(value: FollowUpSnapshot?) {
            // Null snapshots are ignored.
            if (value != null) {
                triggerFollowUp(value)
            }
        }
    }

    fun refreshDirectories() {
        viewModelScope.launch {
            triggerAlbumReload()
        }
    }

    private object NameAscComparator : Function2<DirectoryInfo, DirectoryInfo, Int> {
        override fun invoke(p1: DirectoryInfo, p2: DirectoryInfo): Int = compare(p1, p2)

        fun compare(a: DirectoryInfo, b: DirectoryInfo): Int = FileSorter.compareNatural(a.directoryName, b.directoryName)
    }

    private object NameDescComparator : Function2<DirectoryInfo, DirectoryInfo, Int> {
        override fun invoke(p1: DirectoryInfo, p2: DirectoryInfo): Int = compare(p1, p2)

        /**
         * Descending order comes from swapping the arguments to the same natural comparison.
         */
        fun compare(a: DirectoryInfo, b: DirectoryInfo): Int = FileSorter.compareNatural(b.directoryName, a.directoryName)
    }

    private object CreatedDateAscComparator : Function2<DirectoryInfo, DirectoryInfo, Int> {
        override fun invoke(p1: DirectoryInfo, p2: DirectoryInfo): Int = compare(p1, p2)

        fun compare(a: DirectoryInfo, b: DirectoryInfo): Int {
            // An unparsable createdDate counts as 0, so it sorts first in ascending order and last
            // in descending order.
            val aTime = a.createdDate.toLongOrNull() ?: 0L
            val bTime = b.createdDate.toLongOrNull() ?: 0L
            return aTime.compareTo(bTime)
        }
    }

    private object CreatedDateDescComparator : Function2<DirectoryInfo, DirectoryInfo, Int> {
        override fun invoke(p1: DirectoryInfo, p2: DirectoryInfo): Int = compare(p1, p2)

        fun compare(a: DirectoryInfo, b: DirectoryInfo): Int {
            val aTime = a.createdDate.toLongOrNull() ?: 0L
            val bTime = b.createdDate.toLongOrNull() ?: 0L
            return bTime.compareTo(aTime)
        }
    }

    private object FileCountComparator : Function2<DirectoryInfo, DirectoryInfo, Int> {
        override fun invoke(p1: DirectoryInfo, p2: DirectoryInfo): Int = compare(p1, p2)

        /**
         * File count sorts ascending only; equal counts keep no defined tie-break here.
         */
        fun compare(a: DirectoryInfo, b: DirectoryInfo): Int = a.fileCount.compareTo(b.fileCount)
    }

    fun renameAlbum(name: String, context: Context, directory: DirectoryInfo) {
        viewModelScope.launch {
            renameAlbumCoroutine(name, context, directory)
        }
    }

    private suspend fun renameAlbumCoroutine(name: String, context: Context, directory: DirectoryInfo) {
        // Whitespace-only names are rejected too, before any repository call.
        if (name.isBlank()) {
            showMessage(context.getString(R.string.album_name_cannot_be_empty))
            return
        }
        val updatedDirectory = directory.copy(directoryName = name)
        try {
            // 数据库重命名属于 IO 操作。
            withContext(Dispatchers.IO) {
                directoryRepository.updateDirectoryName(context, updatedDirectory)
            }
            showMessage(context.getString(R.string.album_rename_success, name))
        } catch (e: Exception) {
            // The repository's exception message is shown as is; the string resource is only the
            // fallback when it has none.
            showMessage(e.message ?: context.getString(R.string.album_rename_failed))
        }
    }

    private suspend fun clearMessageAfterDelayCoroutine(token: Int) {
        // token 是发起延时时的计数，用于避免旧的延时清理新的状态。
        delay(4000L)
        // Only the delay started most recently may dismiss. If it began with token 3 and another
        // task finished within the 4 s, the count is 4 and nothing is dismissed.
        if (token == finishedTaskCount) {
            dismissCloudFollowUp()
        }
    }

    fun saveCapturedMedia(isVideo: Boolean, context: Context, uri: Uri) {
        viewModelScope.launch {
            saveCapturedMediaCoroutine(isVideo, context, uri)
        }
    }

    private suspend fun saveCapturedMediaCoroutine(isVideo: Boolean, context: Context, uri: Uri) {
        val mediaLabel = if (isVideo) {
            context.getString(R.string.captured_media_type_video)
        } else {
            context.getString(R.string.captured_media_type_photo)
        }
        try {
            withContext(Dispatchers.IO) {
                saveCapturedMediaToAlbumCoroutine(context, uri)
            }
        } catch (e: Exception) {
            val message = e.message ?: "Unknown error"
            showMessage(context.getString(R.string.save_captured_media_failed, mediaLabel, message))
        }
    }

    // 读取元数据后写入默认影册。
    private suspend fun saveCapturedMediaToAlbumCoroutine(context: Context, uri: Uri) {
        // getOrThrow turns a failed album lookup or creation into an exception, reported by the
        // caller's catch.
        val album = directoryRepository.findOrCreateDefaultCameraAlbum(context).getOrThrow()
        // The album is resolved before the media is read. An unreadable uri returns here without a
        // message and saves nothing.
        val mediaInfo = MediaFileReader.readMediaInfo(context, uri, isFromCamera = true) ?: return
        fileRepository.saveMediaToDirectory(album.dirId, listOf(mediaInfo))
    }

    fun cancelDirectoryPassword(context: Context, directory: DirectoryInfo) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // Requires dirPassword to be non-null.
                directoryRepository.cancelDirectoryPassword(context, directory.dirId, directory.dirPassword!!)
            }
        }
    }

    // 任务已不在运行但快照仍为 running 时，将其标记为 cancelled 并保存。
    fun cancelCloudTask(): FollowUpSnapshot? {
        val current = CloudFollowUpWorker.loadSnapshot(getApplication()) ?: return null
        // No saved snapshot gives null. Otherwise the snapshot is returned unchanged unless the
        // worker has stopped while the status still says running.
        val cancelled = if (!CloudFollowUpWorker.isRunning(getApplication()) && current.status == "running") {
            current.copy(
                status = "cancelled",
                updatedAt = System.currentTimeMillis()
            ).also { snapshot ->
                CloudFollowUpWorker.saveSnapshot(getApplication(), snapshot)
            }
        } else {
            current
        }
        return cancelled
    }

}
