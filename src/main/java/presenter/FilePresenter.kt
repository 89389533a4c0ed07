package presenter

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.text.TextUtils
import app.directory.DirectoryRepository2
import com.callalin.info.CopyInfo
import com.callalin.interfaces.FileOperationCallback
import com.callalin.provider.domain.HiddenFileInfo
import provider.MediaUris
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The recycle bin's file tasks, run one after another off the main thread: restore (state back to
 * 1, in its own album, or in dirId when one is given) and delete for good (the hidden copy and its
 * record). The callback hears from the worker thread.
 */
class FilePresenter(private val context: Context) {
    private val executor: Executor = Executors.newSingleThreadExecutor()

    fun restoreFiles(dirId: String, items: List<HiddenFileInfo>, callback: FileOperationCallback) {
        run(items, callback) { cr, file ->
            val albumId = if (TextUtils.isEmpty(dirId)) file.destdir_id else dirId
            val values = ContentValues()
            values.put("state", 1)
            values.put("destdir_id", albumId)
            values.put("update_time", System.currentTimeMillis().toString())
            update(file, values)
            // A file goes back to its album, so an album in the bin comes back with it.
            val albums = DirectoryRepository2.getInstance()
            if (!TextUtils.isEmpty(albumId) && albums.hasDeletedDirectory(cr, albumId)) {
                albums.updateDirStateAllModes(cr, albumId, 1, false)
            }
            albumId
        }
    }

    fun deleteFiles(dirId: String, items: List<HiddenFileInfo>, callback: FileOperationCallback) {
        run(items, callback) { cr, file ->
            if (!TextUtils.isEmpty(file.path)) File(file.path).delete()
            if (!TextUtils.isEmpty(file.fileId)) {
                cr.delete(MediaUris.CONTENT_URI, "file_id = ?", arrayOf(file.fileId))
            } else {
                cr.delete(MediaUris.CONTENT_URI, "path = ?", arrayOf(file.path))
            }
            file.destdir_id
        }
    }

    private fun update(file: HiddenFileInfo, values: ContentValues) {
        val cr = context.contentResolver
        if (!TextUtils.isEmpty(file.fileId)) {
            cr.update(MediaUris.CONTENT_URI, values, "file_id = ?", arrayOf(file.fileId))
        } else {
            cr.update(MediaUris.CONTENT_URI, values, "path = ?", arrayOf(file.path))
        }
    }

    /** Runs [task] on each file; it returns the album the file touched, refreshed at the end. */
    private fun run(
        items: List<HiddenFileInfo>,
        callback: FileOperationCallback,
        task: (ContentResolver, HiddenFileInfo) -> String?,
    ) {
        executor.execute {
            val cr = context.contentResolver
            callback.onStart()
            val albums = linkedSetOf<String>()
            try {
                for (file in items) {
                    task(cr, file)?.let { albums.add(it) }
                    callback.onProgress(1)
                }
            } catch (e: Exception) {
                callback.onFailure(CopyInfo().setCode(-1).setMsg(e.message))
                return@execute
            } finally {
                cr.notifyChange(MediaUris.CONTENT_URI, null)
                for (album in albums) DirectoryRepository2.getInstance().onDirectoryUpdated(cr, album, null)
            }
            callback.onComplete(true, items.size)
        }
    }
}
