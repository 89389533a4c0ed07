/*
 * Turns album files and album covers into cached JPEG thumbnails. The two public lookups go
 * through the store to a local source the browser may see. thumbnailOf names the cache file by an
 * MD5 of the source's path, length and modification time, and either reuses a non-empty file or
 * decodes, scales and writes a new one. Images decode with power-of-two subsampling and EXIF
 * rotation, and videos use their frame at time 0. A source whose length or time changes gets a new
 * cache file instead of the old thumbnail.
 */
package app.thumbnail

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.MediaMetadataRetriever
import androidx.exifinterface.media.ExifInterface
import app.helper.SelectionHelper
import java.io.File
import java.security.MessageDigest
import media.FileTypes

/**
 * JPEG thumbnails (at most 256 px a side) of album files and album covers for the LAN server,
 * kept under cacheDir/lan_thumbs by a key of the source's path, size and time. Locked albums
 * and deleted files give null: the store only hands out what the browser may see.
 */
internal class LanThumbnailCache(context: Context, private val store: HiddenAlbumStore) {
    private val dir = File(context.cacheDir, "lan_thumbs")

    /**
     * Null when the id is unknown or the store yields no local copy; the video flag comes from the
     * file info here, not from the extension.
     */
    fun getFileThumbnail(fileId: String): File? {
        val info = store.getFile(fileId) ?: return null
        val source = store.resolveLocalFile(info) ?: return null
        return thumbnailOf(source, SelectionHelper.isVideo(info))
    }

    fun getAlbumCover(albumId: String): File? {
        val album = store.findAlbumById(albumId) ?: return null
        if (!store.isAlbumAccessible(album.dirId)) return null
        // Only a cover kept on this device can be drawn; a cover URL gives none.
        val source = store.getCoverPath(album)?.let { File(it) }?.takeIf { it.isFile } ?: return null
        return thumbnailOf(source, source.extension.lowercase() in FileTypes.videoExtensions)
    }

    /**
     * The cache check, decode and write all run under one lock, so two requests for the same
     * source never write the same target at the same time.
     */
    @Synchronized
    private fun thumbnailOf(source: File, video: Boolean): File? {
        val target = File(dir, md5(source.absolutePath + "|" + source.length() + "|" + source.lastModified()) + ".jpg")
        // A zero-length file left by an earlier failed write is not reused; it is decoded and
        // written again.
        if (target.isFile && target.length() > 0) return target
        val bitmap = (if (video) videoFrame(source) else image(source)) ?: return null
        if (!dir.isDirectory && !dir.mkdirs()) return null
        return try {
            target.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it) }
            // Null if compress wrote nothing; the empty file stays on disk and is redone on the
            // next call by the length check above.
            target.takeIf { it.length() > 0 }
        } catch (e: Exception) {
            target.delete()
            null
        }
    }

    private fun image(source: File): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        source.inputStream().use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        // Example: for a 4000×3000 image, 4000/2=2000, 4000/4=1000 and 4000/8=500 are all at least
        // 256, but 4000/16=250 is not, so sample stops at 8 and the decoded bitmap is about
        // 500×375.
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= SIZE) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        val bitmap = source.inputStream().use { BitmapFactory.decodeStream(it, null, options) } ?: return null
        // An unreadable EXIF block only drops the rotation, not the thumbnail.
        val degrees = try {
            ExifInterface(source.absolutePath).rotationDegrees
        } catch (e: Exception) {
            0
        }
        return scaled(bitmap, degrees)
    }

    private fun videoFrame(source: File): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(source.absolutePath)
            retriever.getFrameAtTime(0)?.let { scaled(it, 0) }
        } catch (e: Exception) {
            null
        } finally {
            runCatching { retriever.release() }
        }
    }

    private fun scaled(bitmap: Bitmap, degrees: Int): Bitmap {
        // Never upscales: a 120 px image keeps scale 1, while a 500×375 bitmap gets 256/500 =
        // 0.512 and ends at about 256×192.
        val scale = minOf(1f, SIZE.toFloat() / maxOf(bitmap.width, bitmap.height))
        if (scale == 1f && degrees == 0) return bitmap
        val matrix = Matrix().apply {
            postScale(scale, scale)
            postRotate(degrees.toFloat())
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    private companion object {
        const val SIZE = 256
    }
}
