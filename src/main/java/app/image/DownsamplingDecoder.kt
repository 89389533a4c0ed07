/*
 * Decodes images with the platform ImageDecoder and shrinks them at decode time to the requested
 * size. Factory takes a source only on API 31 and up, and only when up to 64 header bytes pass
 * ImageHeaderChecker. Otherwise it returns null, so another decoder can be tried. decode reads the
 * whole source into memory and picks a hardware or software allocator from the requested config.
 * It then derives a scale no greater than 1 from the target size and Scale mode, and reports
 * whether the bitmap was sampled.
 */
package app.image

import android.graphics.Bitmap
import android.graphics.ImageDecoder.ALLOCATOR_HARDWARE
import android.graphics.ImageDecoder.ALLOCATOR_SOFTWARE
import android.graphics.ImageDecoder.createSource
import android.graphics.ImageDecoder.decodeBitmap
import android.os.Build.VERSION.SDK_INT
import android.os.Build
import android.graphics.drawable.BitmapDrawable
import coil.ImageLoader
import coil.decode.DecodeResult
import coil.decode.Decoder
import coil.decode.ImageSource
import coil.fetch.SourceResult
import coil.request.Options
import coil.size.Dimension
import coil.size.Scale
import image.ImageHeaderChecker
import kotlin.math.roundToInt
import kotlinx.coroutines.runInterruptible

/**
 * An ImageDecoder-based decoder that is downsampling-aware.
 */
class DownsamplingDecoder(
    private val source: ImageSource,
    private val options: Options
) : Decoder {

    /**
     * runInterruptible runs the blocking decode so that cancelling the coroutine interrupts the
     * decoding thread.
     */
    override suspend fun decode(): DecodeResult = runInterruptible {
        var isSampled = false
        // The full encoded stream is buffered as a byte array, so memory use grows with the file
        // size.
        val decoder = createSource(source.source().readByteArray())
        val bitmap = decodeBitmap(decoder) { decoder, info, _ ->
            decoder.allocator = if (options.config == Bitmap.Config.HARDWARE) {
                ALLOCATOR_HARDWARE
            } else {
                ALLOCATOR_SOFTWARE
            }

            val srcWidth = info.size.width
            val srcHeight = info.size.height
            if (srcWidth > 0 && srcHeight > 0) {
                // A non-pixel dimension falls back to the source size, giving a ratio of 1 on that
                // axis.
                val dstWidth = options.size.width.let { if (it is Dimension.Pixels) it.px else srcWidth }
                val dstHeight = options.size.height.let { if (it is Dimension.Pixels) it.px else srcHeight }

                val widthPercent = dstWidth / srcWidth.toFloat()
                val heightPercent = dstHeight / srcHeight.toFloat()
                // Example: a 4000x3000 source and a 1000x1000 target give ratios 0.25 and 0.333.
                // FIT takes 0.25 for 1000x750, and FILL takes 0.333 for 1333x1000.
                val multiplier = when (options.scale) {
                    Scale.FIT -> minOf(widthPercent, heightPercent)
                    Scale.FILL -> maxOf(widthPercent, heightPercent)
                }
                // Capping at 1 means images are never enlarged; a target larger than the source
                // leaves full size and isSampled false.
                val scale = multiplier.coerceAtMost(1f)
                if (scale < 1) {
                    isSampled = true
                    // Each side is rounded and kept at least 1, so a tiny scale cannot request a
                    // zero-sized bitmap.
                    decoder.setTargetSize(
                        (srcWidth * scale).roundToInt().coerceAtLeast(1),
                        (srcHeight * scale).roundToInt().coerceAtLeast(1)
                    )
                }
            }
        }
        DecodeResult(BitmapDrawable(options.context.resources, bitmap), isSampled)
    }

    class Factory : Decoder.Factory {
        override fun create(result: SourceResult, options: Options, imageLoader: ImageLoader): Decoder? {
            if (SDK_INT < Build.VERSION_CODES.S) return null
            val peek = result.source.source().peek()
            // A short source may buffer fewer than 64 bytes, so the read length is clamped to what
            // is buffered.
            peek.request(64)
            val header = peek.buffer.readByteArray(minOf(64L, peek.buffer.size))
            if (!ImageHeaderChecker.isSupportedHeader(header, header.size)) {
                return null
            }
            return DownsamplingDecoder(result.source, options)
        }

        /**
         * All Factory instances compare equal, so they count as one entry wherever factories are
         * compared.
         */
        override fun equals(other: Any?) = other is Factory
        override fun hashCode() = javaClass.hashCode()
    }
}
