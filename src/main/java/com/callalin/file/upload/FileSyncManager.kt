package com.callalin.file.upload

import android.text.TextUtils
import app.directory.FileDbHelper
import app.helper.SneakerUtils
import app.thumbnail.SyncCallback
import com.callalin.application.SneakerApplication
import com.callalin.provider.domain.HiddenFileInfo
import downloader.RemoteFileDownloader
import storage.AppDirectories
import java.io.File
import java.io.IOException

/** Brings files that are only in the cloud into the vault. */
class FileSyncManager private constructor() {

    /**
     * Downloads the file at its url into the hidden directory; on success the file's path and its
     * record point at the local copy. A [RemoteFileDownloader.CancelledException] thrown from
     * [onProgress] stops the download and is passed on.
     */
    fun downloadFileSync(info: HiddenFileInfo, onProgress: (Int) -> Unit): Boolean {
        val url = info.url
        if (TextUtils.isEmpty(url)) return false
        val ext = info.format?.takeIf { it.isNotEmpty() }?.let { ".$it" } ?: ""
        val target = File(AppDirectories.getHiddenFileDir(), info.fileId + ext)
        return try {
            RemoteFileDownloader.download(url, target.absolutePath, if (info.isEncrypted) info.encryptKey else null, onProgress)
            info.path = target.absolutePath
            if (info.fileSize <= 0L) info.fileSize = target.length()
            FileDbHelper.getInstance().saveFiles(SneakerApplication.getAppContext().contentResolver, listOf(info))
            true
        } catch (e: IOException) {
            SneakerUtils.logMessage("FileSyncManager", "download of ${info.fileId} failed: ${e.message}")
            false
        }
    }

    /** The same download on a thread of its own; the callback hears how it ended. */
    fun downloadFile(info: HiddenFileInfo, callback: SyncCallback) {
        Thread({
            try {
                if (downloadFileSync(info) {}) callback.onComplete() else callback.onError(-1, "download failed")
            } catch (e: RuntimeException) {
                callback.onError(-1, e.message)
            }
        }, "file-sync").start()
    }

    companion object {
        private val instance = FileSyncManager()

        @JvmStatic
        fun getInstance(): FileSyncManager = instance
    }
}
