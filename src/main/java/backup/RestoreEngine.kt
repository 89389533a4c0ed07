package backup

import android.content.Context
import android.net.Uri
import restore.RestoreResult
import java.util.zip.ZipFile

/** What each restore engine offers: a backup at a path or behind a document Uri, opened by [BackupArchive]. */
abstract class RestoreEngine {
    fun restore(context: Context, path: String, password: String?, onError: (Throwable) -> Unit): RestoreResult =
        BackupArchive.open(context, path, password).use { restore(context, it, onError) }

    fun restore(context: Context, uri: Uri, password: String?, onError: (Throwable) -> Unit): RestoreResult =
        BackupArchive.open(context, uri, password).use { restore(context, it, onError) }

    protected abstract fun restore(context: Context, zip: ZipFile, onError: (Throwable) -> Unit): RestoreResult
}
