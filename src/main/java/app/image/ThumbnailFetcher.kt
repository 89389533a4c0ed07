/*
 * Turns a local image or video file into a JPEG thumbnail no larger than 256 pixels on its long
 * side, and hands Coil the cached copy. `fetch` returns a valid cached file straight away.
 * Otherwise it takes one of two permits shared by every instance and checks the cache again. It
 * then decodes through `decodeAny`, writes the JPEG through a temporary file and rename, and
 * recycles the bitmap. Cache files sit under one directory and are named by the MD5 hex of the
 * source's absolute path, so each source path maps to exactly one thumbnail.
 */
package app.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.media.MediaMetadataRetriever
import android.os.Build
import androidx.exifinterface.media.ExifInterface
import coil.ImageLoader
import coil.decode.DataSource
import coil.decode.ImageSource
import coil.fetch.FetchResult
import coil.fetch.Fetcher
import coil.fetch.SourceResult
import coil.request.Options
import image.ImageHeaderChecker
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.security.MessageDigest
import kotlin.math.max
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.sync.Semaphore
import okio.Path.Companion.toOkioPath

/**
 * 為保險箱網格產生縮圖的 Coil fetcher：
 *
 * - 圖片：以 BitmapFactory.Options.inSampleSize 降採樣並依 EXIF 校正方向後寫入內部快取。
 * - 影片（參數 "vault_grid_video" 為 true）：以 MediaMetadataRetriever 取開頭的同步影格並縮放後寫入快取。
 *
 * 快取策略：MD5(絕對路徑) + ".jpg" 存放到 {cacheDir}/vault_grid_thumbs/。快取檔 lastModified 不早於原檔即視為命中。
 */
internal class ThumbnailFetcher private constructor(
    private val file: File,
    private val options: Options
) : Fetcher {

    /**
     * Returns null when the file is gone, when decoding yields nothing (including images no larger
     * than 256 on both sides), or when the JPEG cannot be written.
     */
    override suspend fun fetch(): FetchResult? {
        if (!file.isFile) return null
        val cache = cacheFile()
        if (isCacheValid(cache)) return toResult(cache)
        // The semaphore lives in the companion, so at most two decode-and-write jobs run at once
        // across all fetchers; the outer finally releases the permit on every exit, including
        // cancellation.
        limiter.acquire()
        try {
            // 取得許可後再檢查一次，其他請求可能已寫好快取
            if (isCacheValid(cache)) return toResult(cache)
            // runInterruptible runs the blocking decode so that coroutine cancellation interrupts
            // the working thread.
            val bitmap = runInterruptible { decodeAny() } ?: return null
            val written = try {
                runInterruptible { writeJpeg(cache, bitmap) }
            } finally {
                // The bitmap is recycled whether the write succeeded, failed or threw; only the
                // cache file leaves this method.
                if (!bitmap.isRecycled) bitmap.recycle()
            }
            return if (written) toResult(cache) else null
        } finally {
            limiter.release()
        }
    }

    /** 依參數 vault_grid_video 選擇影片影格或圖片解碼 */
    private fun decodeAny(): Bitmap? = if (options.parameters.value<Boolean>("vault_grid_video") == true) {
        decodeVideoFrame()
    } else {
        decodeImage()
    }

    /**
     * BitmapFactory 讀不出尺寸時的備援：API 31+ 以 ImageDecoder 解碼，
     * 並以 setTargetSize 將長邊限制在 256 以內。API 31 以下或檔頭不符時回傳 null。
     */
    private fun decodeWithImageDecoder(): Bitmap? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return null
        // 先讀最多 64 位元組檔頭，確認格式可解碼
        val header = FileInputStream(file).use { stream ->
            val buffer = ByteArray(64)
            // A single read may return fewer bytes than the file holds, or -1 for an empty file;
            // anything under 12 bytes yields null.
            val read = stream.read(buffer)
            if (read < 12) return null
            buffer.copyOf(read)
        }
        if (!ImageHeaderChecker.isSupportedHeader(header, header.size)) return null
        val source = ImageDecoder.createSource(file)
        return ImageDecoder.decodeBitmap(source) { decoder, info, _ ->
            // 使用軟體配置的位元圖
            decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
            val sourceWidth = info.size.width
            val sourceHeight = info.size.height
            // Example: a 4000×3000 source gives scale 0.064 and a target of 256×192; sources
            // already within 256 decode at full size.
            if (sourceWidth > 0 && sourceHeight > 0 && max(sourceWidth, sourceHeight) > TARGET_SIZE) {
                val scale = TARGET_SIZE.toFloat() / max(sourceWidth, sourceHeight)
                decoder.setTargetSize(
                    (sourceWidth * scale).toInt().coerceAtLeast(1),
                    (sourceHeight * scale).toInt().coerceAtLeast(1)
                )
            }
        }
    }

    private fun decodeImage(): Bitmap? {
        val probe = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // With inJustDecodeBounds, decodeFile allocates no pixels and only fills outWidth and
        // outHeight; BitmapFactory sets them to -1 when it cannot read the format.
        BitmapFactory.decodeFile(file.absolutePath, probe)
        val width = probe.outWidth
        val height = probe.outHeight
        if (width <= 0 || height <= 0) return decodeWithImageDecoder()
        // 原圖已不大於目標尺寸時不產縮圖
        if (width <= TARGET_SIZE && height <= TARGET_SIZE) return null

        val decodeOptions = BitmapFactory.Options().apply {
            // Example: a long side of 4000 gives sample 8, because 4000/16 = 250 falls below 256;
            // that decodes about 500×375, and applyOrientation then scales it to 256.
            inSampleSize = calculateSampleSize(probe.outWidth, probe.outHeight, TARGET_SIZE)
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        val bitmap = BitmapFactory.decodeFile(file.absolutePath, decodeOptions) ?: return null
        return applyOrientation(bitmap)
    }

    private fun decodeVideoFrame(): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(file.absolutePath)
            val frame = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                // On API 27+ the frame comes back already fitted within 256×256 with its aspect
                // ratio kept; older APIs return the full frame, and scaleDown shrinks it.
                retriever.getScaledFrameAtTime(
                    0L,
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                    TARGET_SIZE,
                    TARGET_SIZE
                )
            } else {
                retriever.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
            } ?: return null
            scaleDown(frame)
        } catch (error: Exception) {
            null
        } finally {
            retriever.release()
        }
    }

    private fun applyOrientation(bitmap: Bitmap): Bitmap {
        val matrix = Matrix()
        var dirty = false
        // postRotate appends the rotation and preScale prepends the mirror, so the mirror is
        // applied to the pixels first; orientations not listed leave the matrix untouched.
        when (readOrientation()) {
            ExifInterface.ORIENTATION_ROTATE_90 -> { matrix.postRotate(90f); dirty = true }
            ExifInterface.ORIENTATION_ROTATE_180 -> { matrix.postRotate(180f); dirty = true }
            ExifInterface.ORIENTATION_ROTATE_270 -> { matrix.postRotate(270f); dirty = true }
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> { matrix.preScale(-1f, 1f); dirty = true }
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> { matrix.preScale(1f, -1f); dirty = true }
            ExifInterface.ORIENTATION_TRANSPOSE -> {
                // preScale runs before the existing rotation, so the image is mirrored first and
                // then rotated: a mirror and a 270° turn flip it about its main diagonal.
                matrix.postRotate(270f); matrix.preScale(-1f, 1f); dirty = true
            }
            // Mirroring and then turning 90° flips the image about its anti-diagonal.
            ExifInterface.ORIENTATION_TRANSVERSE -> {
                matrix.postRotate(90f); matrix.preScale(-1f, 1f); dirty = true
            }
        }
        // 合併縮放：原解碼若仍大於目標尺寸則一併縮放
        val maxSide = max(bitmap.width, bitmap.height).coerceAtLeast(1)
        if (maxSide > TARGET_SIZE) {
            val scale = TARGET_SIZE.toFloat() / maxSide
            matrix.postScale(scale, scale)
            dirty = true
        }
        // Normal orientation with a bitmap already within 256 returns the same instance without
        // copying.
        if (!dirty) return bitmap
        val rotated = Bitmap.createBitmap(
            bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
        )
        // createBitmap may hand back its input, so the source is recycled only when a new bitmap
        // was made.
        if (rotated != bitmap) bitmap.recycle()
        return rotated
    }

    private fun scaleDown(bitmap: Bitmap): Bitmap {
        val maxSide = max(bitmap.width, bitmap.height)
        // The non-positive guard keeps the division from running on an empty bitmap.
        if (maxSide <= TARGET_SIZE || maxSide <= 0) return bitmap
        val factor = TARGET_SIZE.toFloat() / maxSide
        val targetWidth = (bitmap.width * factor).toInt().coerceAtLeast(1)
        val targetHeight = (bitmap.height * factor).toInt().coerceAtLeast(1)
        val scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
        if (scaled != bitmap) bitmap.recycle()
        return scaled
    }

    private fun readOrientation(): Int = try {
        ExifInterface(file.absolutePath).getAttributeInt(
            ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
        )
    } catch (error: Exception) {
        ExifInterface.ORIENTATION_NORMAL
    }

    private fun writeJpeg(target: File, bitmap: Bitmap): Boolean {
        // The thread id in the temp name keeps writers on different threads off the same temp
        // file. The rename publishes only a fully written JPEG, so isCacheValid never sees a
        // partial one.
        val temp = File(target.parentFile, "${target.name}.${Thread.currentThread().id}.tmp")
        try {
            FileOutputStream(temp).use { out ->
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                    temp.delete()
                    return false
                }
            }
            // A stale thumbnail is removed before the rename; if it cannot be deleted, the write
            // reports failure and the temp file is cleaned up.
            if (target.exists() && !target.delete()) {
                temp.delete()
                return false
            }
            if (!temp.renameTo(target)) {
                temp.delete()
                return false
            }
            return true
        } catch (error: Exception) {
            temp.delete()
            return false
        }
    }

    private fun cacheFile(): File {
        val dir = File(options.context.applicationContext.cacheDir, CACHE_DIR)
        // The result of mkdirs is not checked; a missing directory surfaces later as a caught
        // write failure.
        if (!dir.exists()) dir.mkdirs()
        val key = md5Hex(file.absolutePath)
        return File(dir, "$key$CACHE_SUFFIX")
    }

    private fun toResult(cacheFile: File): SourceResult {
        val image = ImageSource(
            file = cacheFile.toOkioPath(),
            diskCacheKey = cacheFile.absolutePath
        )
        return SourceResult(
            source = image,
            mimeType = "image/jpeg",
            dataSource = DataSource.DISK
        )
    }

    /**
     * A thumbnail counts only if it is non-empty and not older than the source, so editing the
     * source makes it stale. Equal timestamps count as a hit.
     */
    private fun isCacheValid(cacheFile: File): Boolean =
        cacheFile.isFile && cacheFile.length() > 0L && cacheFile.lastModified() >= file.lastModified()

    companion object Factory : Fetcher.Factory<File> {
        private const val TARGET_SIZE = 256
        private const val JPEG_QUALITY = 80
        private const val CACHE_DIR = "vault_grid_thumbs"
        private const val CACHE_SUFFIX = ".jpg"

        /** 限制同時解碼與寫入縮圖的數量為 2 */
        private val limiter = Semaphore(2)

        // Only regular files get a fetcher; directories and missing paths yield null.
        override fun create(data: File, options: Options, imageLoader: ImageLoader): Fetcher? {
            if (!data.isFile) return null
            return ThumbnailFetcher(data, options)
        }

        // Gives the same directory that cacheFile uses, but does not create it.
        fun cacheDirFor(context: Context): File =
            File(context.applicationContext.cacheDir, CACHE_DIR)

        private fun md5Hex(value: String): String {
            val digest = MessageDigest.getInstance("MD5").digest(value.toByteArray(Charsets.UTF_8))
            val builder = StringBuilder(digest.size * 2)
            for (byte in digest) {
                // Masking with 0xff turns signed bytes into 0..255, so each byte prints as exactly
                // two hex digits and the 16-byte digest becomes 32 characters.
                builder.append(String.format("%02x", byte.toInt() and 0xff))
            }
            return builder.toString()
        }

        /** 取最大的 2 的冪次採樣值，使長邊採樣後仍不小於 target */
        private fun calculateSampleSize(width: Int, height: Int, target: Int): Int {
            val maxSide = max(width, height)
            var sample = 1
            while (true) {
                val next = sample * 2
                // Integer division; the loop stops at the last power of two whose sampled long
                // side is still at least target.
                if (maxSide / next < target) return sample
                sample = next
            }
        }

        // Every reference to the factory compares equal and hashes alike.
        override fun equals(other: Any?): Boolean = other is ThumbnailFetcher.Factory
        override fun hashCode(): Int = ThumbnailFetcher.Factory::class.java.hashCode()
    }
}
