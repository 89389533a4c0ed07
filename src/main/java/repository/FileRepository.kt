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
import kotlinx.coroutines.withContext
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

    companion object {
        const val TYPE_IMAGE = 1
        const val TYPE_VIDEO = 2
    }
}
