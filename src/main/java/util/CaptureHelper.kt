package util

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.callalin.info.MediaFileInfo
import helper.MediaFileReader
import storage.AppDirectories
import java.io.File

/** Where the camera writes a photo or video before it goes into the vault. */
object CaptureHelper {
    private const val AUTHORITY = "com.sneakergif.secretgallery.provider"

    fun createImageUri(context: Context): Uri? = create(context, "jpg")

    fun createVideoUri(context: Context): Uri? = create(context, "mp4")

    private fun create(context: Context, ext: String): Uri? = try {
        val file = File(AppDirectories.getTempDirectory(), "capture_${System.currentTimeMillis()}.$ext")
        FileProvider.getUriForFile(context, AUTHORITY, file)
    } catch (e: IllegalArgumentException) {
        null
    }

    fun toMediaFileInfo(context: Context, uri: Uri, isPhoto: Boolean): MediaFileInfo? =
        MediaFileReader.readMediaInfo(context, uri, isFromCamera = true)?.apply { isVideo = !isPhoto }
}
