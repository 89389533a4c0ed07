/*
 * Builds a MediaFileInfo from a uri: a file uri is read from disk, and any other uri is asked
 * through the content resolver for its name and size. It returns null when the file or its row
 * cannot be found.
 */
package helper

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.callalin.info.MediaFileInfo

/** Reads name, size and type of a picked or captured file from its content uri. */
object MediaFileReader {
    fun readMediaInfo(context: Context, uri: Uri, isFromCamera: Boolean): MediaFileInfo? {
        val cr = context.contentResolver
        val info = MediaFileInfo()
        info.uri = uri
        info.mimeType = cr.getType(uri)
        // A file uri is looked up on disk, and a missing file gives null.
        if (uri.scheme == "file") {
            val file = java.io.File(uri.path ?: return null)
            if (!file.exists()) return null
            info.path = file.absolutePath
            info.name = file.name
            info.size = file.length()
        } else {
            // Other uris are queried for name and size; a null cursor or a query with no rows
            // gives null.
            cr.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use { c ->
                if (!c.moveToFirst()) return null
                info.name = c.getString(0)
                info.size = c.getLong(1)
            } ?: return null
        }
        // A file counts as video by its MIME type or its extension, ignoring case; "clip.MKV"
        // gives "mkv", while a name without a dot gives "" and is not counted.
        info.isVideo = info.mimeType?.startsWith("video/") == true ||
            info.name?.substringAfterLast('.', "")?.lowercase() in setOf("mp4", "3gp", "mkv", "webm")
        info.dateAdded = System.currentTimeMillis()
        // Files from the camera are filed under the camera folder name taken from resources.
        if (isFromCamera) info.folderName = context.getString(com.zenvaro.terence.sneaker.R.string.camera)
        return info
    }
}
