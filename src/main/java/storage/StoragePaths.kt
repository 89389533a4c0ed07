package storage

import android.os.Environment
import java.io.File

/** Where exported files go: a folder named after the album on the storage the files came from. */
object StoragePaths {
    /** The storage volume root of [srcPath] (e.g. /storage/ABCD-1234), else the primary storage. */
    fun sourceRoot(srcPath: String): String {
        val parts = srcPath.split('/')
        if (srcPath.startsWith("/storage/") && parts.size > 3 && parts[2] != "emulated" && parts[2] != "self") {
            return "/storage/" + parts[2]
        }
        return Environment.getExternalStorageDirectory().absolutePath
    }

    /** A folder name made of the album name without the characters a file name can't hold. */
    fun folderNameFor(dirName: String): String {
        val name = dirName.replace(Regex("[\\\\/:*?\"<>|]"), "_").trim()
        return if (name.isEmpty()) "Export" else name
    }

    fun exportTarget(root: String, folderName: String): String =
        File(File(root, Environment.DIRECTORY_PICTURES), folderName).absolutePath
}
