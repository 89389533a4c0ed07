package backup

import android.content.Context
import app.directory.DirectoryRepository2
import app.helper.SneakerUtils
import com.callalin.lock.app.AppLockManager
import com.callalin.provider.domain.DirectoryInfo
import com.callalin.provider.domain.HiddenFileInfo
import restore.RestoreResult
import java.util.zip.ZipFile

/**
 * Restores a backup in the legacy layout: a ZIP archive (plain or SBK2-encrypted, see
 * [BackupArchive]) whose top-level folders are the albums, "<album name>/<file name>". Each file
 * goes into the album of that name, which is made when the vault has none. Entries outside a folder
 * are skipped.
 */
object LegacyRestoreEngine : RestoreEngine() {
    override fun restore(context: Context, zip: ZipFile, onError: (Throwable) -> Unit): RestoreResult {
        val albumIds = LinkedHashMap<String, String>()
        var count = 0
        for (entry in zip.entries()) {
            val segments = entry.name.split('/').filter { it.isNotEmpty() }
            if (entry.isDirectory || segments.size < 2) continue
            try {
                val albumName = segments.first()
                val dirId = albumIds.getOrPut(albumName) { albumFor(context, albumName) }
                val info = HiddenFileInfo()
                info.fileId = SneakerUtils.generateUuid()
                info.fileName = segments.last()
                info.destdir_id = dirId
                info.directory = albumName
                if (BackupArchive.restoreFile(context, zip, entry, info)) count++
            } catch (e: Exception) {
                onError(e)
            }
        }
        return RestoreResult(count > 0, albumIds.values.toList(), count)
    }

    private fun albumFor(context: Context, name: String): String {
        val repository = DirectoryRepository2.getInstance()
        repository.queryDirectoryByName(context.contentResolver, name)?.let { return it.dirId }
        val info = DirectoryInfo(
            directoryName = name,
            dirId = SneakerUtils.generateUuid(),
            directoryType = "GALLERY",
            mode = AppLockManager.currentMode()
        )
        repository.saveDirectory(context.contentResolver, info, false)
        return info.dirId
    }
}
