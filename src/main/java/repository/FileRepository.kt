package repository

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import app.directory.DirectoryRepository2
import app.directory.FileDbHelper
import app.helper.SneakerUtils
import com.callalin.application.SneakerApplication
import com.callalin.info.MediaFileInfo
import com.callalin.lock.app.AppLockManager
import com.callalin.provider.domain.HiddenFileInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.os.Handler
import android.os.Looper
import crypto.EncryptKeyCipher
import downloader.RemoteFileDownloader
import exception.types.MessageException
import listener.DownloadListener
import model.FileMode
import storage.AppDirectories
import unhide.UnhideTask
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

    /** Moves the file to the recycle bin; the hidden copy stays until the bin is emptied. */
    suspend fun deleteHiddenFile(file: HiddenFileInfo): Result<Boolean> = withContext(Dispatchers.IO) {
        runCatching {
            val cr = SneakerApplication.getInstance().contentResolver
            val ok = FileDbHelper.getInstance().setFileState(cr, file, -1)
            if (ok) DirectoryRepository2.getInstance().clearCoverIfMatches(file, SneakerApplication.getInstance())
            ok
        }
    }

    /** Puts the files into another album; the result holds how many were moved. */
    suspend fun moveFiles(context: Context, files: List<HiddenFileInfo>, destDirId: String): Result<Int> =
        withContext(Dispatchers.IO) {
            runCatching {
                val cr = context.contentResolver
                var moved = 0
                for (file in files) {
                    if (FileDbHelper.getInstance().moveFile(cr, file, destDirId)) moved++
                }
                for (dirId in files.mapNotNull { it.destdir_id }.toSet() + destDirId) {
                    DirectoryRepository2.getInstance().onDirectoryUpdated(cr, dirId, null)
                }
                moved
            }
        }

    /**
     * Copies the files out of the vault into [target] (by default the pictures folder named after
     * the album); they stay hidden. The result holds [done, only in the cloud].
     */
    suspend fun exportFiles(id: String, selectedFiles: List<HiddenFileInfo>, target: String? = null): Result<Array<List<HiddenFileInfo>>> =
        withContext(Dispatchers.IO) {
            runCatching {
                val done = ArrayList<HiddenFileInfo>()
                val cloudOnly = ArrayList<HiddenFileInfo>()
                for (file in selectedFiles) {
                    if (!hasLocalCopy(file)) {
                        cloudOnly.add(file)
                        continue
                    }
                    val dir = File(target ?: defaultExportDir(file))
                    dir.mkdirs()
                    copyOut(file, File(dir, file.fileName ?: File(file.path).name))
                    done.add(file)
                }
                arrayOf<List<HiddenFileInfo>>(done, cloudOnly)
            }
        }

    /**
     * Puts the files back into the gallery (DCIM/<album>/) with [UnhideTask], which takes them out
     * of the vault. The result holds [done, only in the cloud].
     */
    suspend fun unhideFiles(id: String, selectedFiles: List<HiddenFileInfo>, mode: FileMode = FileMode.ORIGINAL): Result<Array<List<HiddenFileInfo>>> =
        withContext(Dispatchers.IO) {
            runCatching {
                val (local, cloudOnly) = selectedFiles.partition { hasLocalCopy(it) }
                if (local.isNotEmpty()) {
                    val result = UnhideTask(id, local, null).execute().get()
                    if (!result.isSuccessful) throw MessageException(result.getMsg(SneakerApplication.getInstance()))
                }
                arrayOf(local, cloudOnly)
            }
        }

    private fun hasLocalCopy(file: HiddenFileInfo): Boolean =
        !TextUtils.isEmpty(file.path) && File(file.path).exists()

    private fun copyOut(file: HiddenFileInfo, target: File) {
        target.parentFile?.mkdirs()
        var out = target
        var n = 1
        while (out.exists()) out = File(target.parentFile, "${target.nameWithoutExtension}($n)${if (target.extension.isEmpty()) "" else "." + target.extension}").also { n++ }
        File(file.path).inputStream().use { src -> out.outputStream().use { src.copyTo(it) } }
    }

    private fun publicDir(): File =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)

    private fun defaultExportDir(file: HiddenFileInfo): String =
        File(publicDir(), file.directory ?: "Export").absolutePath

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

    // ---- media preview: download of a cloud-only file ----

    /** Downloads a cloud-only file into the hidden directory and records its path; the listener hears on the main thread. */
    fun download(file: HiddenFileInfo, listener: DownloadListener) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                val key = EncryptKeyCipher.getInstance().decrypt(file.encryptKey)
                if (TextUtils.isEmpty(file.url) || TextUtils.isEmpty(key)) throw IOException("No key for ${file.fileName}")
                val ext = file.format?.takeIf { it.isNotEmpty() }?.let { ".$it" } ?: ""
                val target = File(AppDirectories.getHiddenFileDir(), SneakerUtils.generateUuid() + ext)
                RemoteFileDownloader.download(file.url, target.absolutePath, key)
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
