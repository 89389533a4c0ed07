package backup

import android.content.Context
import app.directory.DirectoryRepository2
import com.callalin.lock.app.AppLockManager
import com.callalin.provider.domain.DirectoryInfo
import com.callalin.provider.domain.HiddenFileInfo
import org.json.JSONObject
import restore.RestoreResult
import java.io.IOException
import java.util.zip.ZipFile

/**
 * Restores a backup of the vault in the current layout, a ZIP archive (plain or SBK2-encrypted,
 * see [BackupArchive]) holding:
 *
 *     backup.json     {"version": 1,
 *                      "albums": [{"dir_id", "dir_name", "parent_dir_id"?}, ...],
 *                      "files":  [{"file_id", "file_name", "destdir_id", "entry",
 *                                  "type"?, "format"?, "created_time"?}, ...]}
 *     files/...       each file's bytes, at the path its "entry" names
 *
 * Albums keep their ids and files their ids and albums. A ZIP without backup.json is not in this
 * layout: the result is not succeeded, and the worker tries [LegacyRestoreEngine]. A file whose
 * entry is missing is reported to onError and skipped.
 */
object FullRestoreEngine : RestoreEngine() {
    private const val MANIFEST = "backup.json"

    override fun restore(context: Context, zip: ZipFile, onError: (Throwable) -> Unit): RestoreResult {
        val manifestEntry = zip.getEntry(MANIFEST) ?: return RestoreResult(false)
        val manifest = JSONObject(zip.getInputStream(manifestEntry).bufferedReader().readText())
        val version = manifest.optInt("version", 1)
        if (version != 1) throw IOException("Unsupported backup version: $version")

        val cr = context.contentResolver
        val albumIds = LinkedHashSet<String>()
        val albums = manifest.optJSONArray("albums")
        for (i in 0 until (albums?.length() ?: 0)) {
            val album = albums!!.getJSONObject(i)
            val info = DirectoryInfo(
                directoryName = album.getString("dir_name"),
                dirId = album.getString("dir_id"),
                directoryType = "GALLERY",
                parentDirId = album.optString("parent_dir_id").ifEmpty { null },
                mode = AppLockManager.currentMode()
            )
            if (DirectoryRepository2.getInstance().saveDirectory(cr, info, false)) albumIds.add(info.dirId)
        }

        var count = 0
        val files = manifest.optJSONArray("files")
        for (i in 0 until (files?.length() ?: 0)) {
            val file = files!!.getJSONObject(i)
            val entryName = file.getString("entry")
            val entry = zip.getEntry(entryName)
            if (entry == null) {
                onError(IOException("Missing file in backup: $entryName"))
                continue
            }
            val info = HiddenFileInfo()
            info.fileId = file.getString("file_id")
            info.fileName = file.optString("file_name").ifEmpty { entryName.substringAfterLast('/') }
            info.destdir_id = file.getString("destdir_id")
            info.type = file.optInt("type")
            info.format = file.optString("format").ifEmpty { null }
            info.created_time = file.optString("created_time").ifEmpty { null }
            if (BackupArchive.restoreFile(context, zip, entry, info)) {
                count++
                albumIds.add(info.destdir_id)
            }
        }
        return RestoreResult(true, albumIds.toList(), count)
    }
}
