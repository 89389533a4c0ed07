package repository

import android.content.Context
import android.text.TextUtils
import app.directory.DirectoryRepository2
import app.directory.FileDbHelper
import app.helper.SneakerUtils
import com.callalin.application.SneakerApplication
import com.callalin.info.MediaFileInfo
import com.callalin.lock.app.AppLockManager
import com.callalin.provider.domain.HiddenFileInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import android.content.ContentValues
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import app.helper.MediaTypeUtil
import com.callalin.info.CopyInfo
import com.callalin.interfaces.FileTaskListener
import crypto.EncryptKeyCipher
import downloader.RemoteThumbnailDownloader
import listener.DownloadListener
import model.FileMode
import unhide.UnhideTask
import kotlin.coroutines.resume
import storage.AppDirectories
import java.io.File
import java.io.IOException

/**
 * The vault's files: hiding device media into an album (a copy under the hidden directory plus a
 * row in the hidden-file table, then the original is removed) and reading the recycle bin.
 */
class FileRepository {
    private val TAG = "FileRepository"

    /** Hides each picked [MediaFileInfo] into the album; the result holds how many were hidden. */
    suspend fun hideFiles(context: Context, destDirId: String, media: List<*>): Result<Int> =
        withContext(Dispatchers.IO) {
            runCatching {
                val files = media.filterIsInstance<MediaFileInfo>()
                var hidden = 0
                for (item in files) {
                    if (hideOne(context, destDirId, item)) hidden++
                }
                if (files.isNotEmpty() && hidden == 0) throw IOException("No file could be hidden")
                DirectoryRepository2.getInstance().onDirectoryUpdated(context.contentResolver, destDirId, null)
                hidden
            }
        }

    /** Keeps captured media in the album, like hiding picked media. */
    suspend fun saveMediaToDirectory(dirId: String, media: List<MediaFileInfo>) {
        hideFiles(SneakerApplication.getInstance(), dirId, media).getOrThrow()
    }

    suspend fun getDeletedFiles(context: Context): List<HiddenFileInfo> = withContext(Dispatchers.IO) {
        FileDbHelper.getInstance().getRecycledFiles(context.contentResolver)
    }

    private fun hideOne(context: Context, destDirId: String, item: MediaFileInfo): Boolean {
        val cr = context.contentResolver
        val name = item.name ?: item.path?.let { File(it).name } ?: item.uri?.lastPathSegment ?: return false
        val ext = name.substringAfterLast('.', "").lowercase()
        val target = File(AppDirectories.getHiddenFileDir(), SneakerUtils.generateUuid() + if (ext.isEmpty()) "" else ".$ext")
        val input = when {
            !TextUtils.isEmpty(item.path) && File(item.path).exists() -> File(item.path).inputStream()
            item.uri != null -> cr.openInputStream(item.uri)
            else -> null
        } ?: return false
        input.use { src -> target.outputStream().use { src.copyTo(it) } }

        val info = HiddenFileInfo()
        info.fileId = SneakerUtils.generateUuid()
        info.fileName = name
        info.path = target.absolutePath
        info.src_path = item.path ?: item.uri?.toString()
        info.src_dir = item.path?.let { File(it).parent } ?: item.folderName
        info.directory = item.folderName
        info.destdir_id = destDirId
        info.fileSize = target.length()
        info.format = ext
        info.type = if (item.isVideo) TYPE_VIDEO else TYPE_IMAGE
        info.created_time = System.currentTimeMillis().toString()
        info.mode = AppLockManager.currentMode()
        info.state = 1
        info.isEncrypted = false
        if (!FileDbHelper.getInstance().insertHiddenFile(cr, info, true)) {
            target.delete()
            return false
        }
        removeOriginal(context, item)
        return true
    }

    /** A hidden file leaves the gallery; where the system refuses, the original stays. */
    private fun removeOriginal(context: Context, item: MediaFileInfo) {
        try {
            val path = item.path
            if (!TextUtils.isEmpty(path) && File(path).exists()) {
                File(path).delete()
            } else if (item.uri != null && item.uri.scheme == "content") {
                context.contentResolver.delete(item.uri, null, null)
            }
        } catch (e: Exception) {
            SneakerUtils.logMessage(TAG, "original kept: ${e.message}")
        }
    }

    // ---- media preview: unhide, export, move to bin, download (issue 5) ----

    /**
     * Unhides the files through UnhideTask (back to DCIM/<album>/). The result holds the files
     * unhidden and the files skipped because they are only in the cloud.
     */
    suspend fun unhideFiles(id: String, selectedFiles: List<HiddenFileInfo>, mode: FileMode): Result<Array<Any>> =
        withContext(Dispatchers.Main) {
            suspendCancellableCoroutine { cont ->
                UnhideTask(id, selectedFiles, object : FileTaskListener {
                    override fun onStart() {}
                    override fun onProgress(count: Int) {}
                    override fun onCopyProgress(progress: Double) {}
                    override fun onComplete(success: Boolean, done: List<*>, skipped: List<*>) {
                        cont.resume(Result.success(arrayOf<Any>(done, skipped)))
                    }

                    override fun onFailure(copyInfo: CopyInfo) {
                        cont.resume(Result.failure(IOException(copyInfo.getMsg(SneakerApplication.getInstance()))))
                    }
                }).execute()
            }
        }

    /**
     * Copies the files with a local copy to DCIM/<album>/ and keeps them hidden. The result holds
     * the files exported and those only in the cloud.
     */
    suspend fun exportFiles(id: String, selectedFiles: List<HiddenFileInfo>): Result<Array<Any>> =
        withContext(Dispatchers.IO) {
            runCatching {
                val cr = SneakerApplication.getInstance().contentResolver
                val album = DirectoryRepository2.getInstance().queryFolderById(cr, id)?.directoryName ?: ""
                val done = ArrayList<HiddenFileInfo>()
                val cloudOnly = ArrayList<HiddenFileInfo>()
                for (file in selectedFiles) {
                    if (TextUtils.isEmpty(file.path) || !File(file.path).exists()) {
                        cloudOnly.add(file)
                        continue
                    }
                    val mime = MediaTypeUtil.getMimeType(file.format) ?: "image/*"
                    val values = ContentValues()
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.fileName ?: File(file.path).name)
                    values.put(MediaStore.MediaColumns.MIME_TYPE, mime)
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + album + File.separator)
                    val collection = if (mime.startsWith("video/")) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    val uri = cr.insert(collection, values) ?: throw IOException("The gallery refused ${file.fileName}")
                    (cr.openOutputStream(uri) ?: throw IOException("Cannot write $uri")).use { out ->
                        File(file.path).inputStream().use { it.copyTo(out) }
                    }
                    done.add(file)
                }
                arrayOf<Any>(done, cloudOnly)
            }
        }

    /** Moves a file to the recycle bin; true when its record was moved. */
    suspend fun deleteHiddenFile(file: HiddenFileInfo): Result<Boolean> = withContext(Dispatchers.IO) {
        runCatching { FileDbHelper.getInstance().recycleFile(SneakerApplication.getInstance().contentResolver, file) }
    }

    /** Downloads a cloud-only file into the hidden directory and records its path; the listener hears on the main thread. */
    fun download(file: HiddenFileInfo, listener: DownloadListener) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                val key = EncryptKeyCipher.getInstance().decrypt(file.encryptKey)
                if (TextUtils.isEmpty(file.url) || TextUtils.isEmpty(key)) throw IOException("No key for ${file.fileName}")
                val ext = file.format?.takeIf { it.isNotEmpty() }?.let { ".$it" } ?: ""
                val target = File(AppDirectories.getHiddenFileDir(), SneakerUtils.generateUuid() + ext)
                RemoteThumbnailDownloader.download(file.url, target.absolutePath, key)
                file.path = target.absolutePath
                file.fileSize = target.length()
                FileDbHelper.getInstance().updatePath(SneakerApplication.getInstance().contentResolver, file)
                main.post { listener.onProgress(100); listener.onComplete() }
            } catch (e: Exception) {
                main.post { listener.onError(-1, e.message ?: e.toString()) }
            }
        }.start()
    }

    companion object {
        const val TYPE_IMAGE = 1
        const val TYPE_VIDEO = 2
    }
}
