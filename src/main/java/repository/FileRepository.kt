package repository

import android.content.ContentValues
import android.content.Context
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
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
import model.FileMode
import storage.AppDirectories
import java.io.File
import java.io.IOException

/**
 * The vault's files: hiding device media into an album (a copy under the hidden directory plus a
 * row in the hidden-file table, then the original is removed), putting files back into the gallery
 * (unhide, export) and reading the recycle bin.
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

    /**
     * Puts each file back into the gallery under DCIM/<album>/ and takes it out of the vault (its
     * record and its hidden copy). Result: [0] the files unhidden, [1] those only in the cloud
     * (no local copy), left as they are.
     */
    suspend fun unhideFiles(id: String, selectedFiles: List<HiddenFileInfo>, mode: FileMode): Result<Array<List<HiddenFileInfo>>> =
        withContext(Dispatchers.IO) { runCatching { copyToGallery(id, selectedFiles, removeFromVault = true) } }

    /** Copies each file into the gallery under DCIM/<album>/ and keeps it in the vault; result as [unhideFiles]. */
    suspend fun exportFiles(id: String, selectedFiles: List<HiddenFileInfo>): Result<Array<List<HiddenFileInfo>>> =
        withContext(Dispatchers.IO) { runCatching { copyToGallery(id, selectedFiles, removeFromVault = false) } }

    private fun copyToGallery(dirId: String, files: List<HiddenFileInfo>, removeFromVault: Boolean): Array<List<HiddenFileInfo>> {
        val context = SneakerApplication.getAppContext()
        val cr = context.contentResolver
        val done = ArrayList<HiddenFileInfo>()
        val cloudOnly = ArrayList<HiddenFileInfo>()
        for (file in files) {
            val path = file.path
            if (TextUtils.isEmpty(path) || !File(path).exists()) {
                cloudOnly.add(file)
                continue
            }
            val album = DirectoryRepository2.getInstance().queryFolderById(cr, file.destdir_id)?.directoryName ?: file.directory ?: ""
            val ext = file.format?.takeIf { it.isNotEmpty() } ?: path.substringAfterLast('.', "")
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.lowercase())
                ?: if (file.type == TYPE_VIDEO) "video/*" else "image/*"
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.fileName ?: File(path).name)
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + album + File.separator)
            val collection = if (mimeType.startsWith("video/")) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val uri = cr.insert(collection, values) ?: throw IOException("MediaStore refused ${file.fileName}")
            try {
                val out = cr.openOutputStream(uri) ?: throw IOException("Cannot write ${file.fileName}")
                out.use { o -> File(path).inputStream().use { it.copyTo(o) } }
            } catch (e: IOException) {
                cr.delete(uri, null, null)
                throw e
            }
            if (removeFromVault) {
                FileDbHelper.getInstance().deleteRecord(cr, path, true)
                File(path).delete()
            }
            done.add(file)
        }
        if (removeFromVault && done.isNotEmpty()) DirectoryRepository2.getInstance().onDirectoryUpdated(cr, dirId, null)
        return arrayOf(done, cloudOnly)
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
