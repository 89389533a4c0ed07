package app.image

import android.graphics.Bitmap
import android.graphics.ImageDecoder.ALLOCATOR_HARDWARE
import android.graphics.ImageDecoder.ALLOCATOR_SOFTWARE
import android.graphics.ImageDecoder.createSource
import android.graphics.ImageDecoder.decodeBitmap
import android.os.Build.VERSION.SDK_INT
import app.filetype.FileTypeChecker
import b0.m
import coil.request.Options
import g0.c_2
import g0.h_2
import kotlin.math.roundToInt
import kotlinx.coroutines.runInterruptible
import x.e_2
import y.g_2
import y.i_2
import y.m0_2

/**
 * An ImageDecoder-based decoder that is downsampling-aware.
 */
class DownsamplingDecoder(
    private val source: m0_2,
    private val options: Options
) : i_2 {

    /**
     * runInterruptible lets cancellation interrupt the blocking decode.
     */
    override suspend fun a(): g_2 = runInterruptible {
        var isSampled = false
        val decoder = createSource(source.i().G())
        val bitmap = decodeBitmap(decoder) { decoder, info, _ ->
            decoder.allocator = if (options.config == Bitmap.Config.HARDWARE) {
                ALLOCATOR_HARDWARE
            } else {
                ALLOCATOR_SOFTWARE
            }

            val srcWidth = info.size.width
            val srcHeight = info.size.height
            // A non-positive source size is left at its full size, which also avoids dividing by
            // zero.
            if (srcWidth > 0 && srcHeight > 0) {
                // An axis with no pixel target uses the source size, which gives a ratio of 1 on
                // that axis.
                val dstWidth = options.size.d().let { if (it is c_2.a_2) it.a else srcWidth }
                val dstHeight = options.size.c().let { if (it is c_2.a_2) it.a else srcHeight }

                val widthPercent = dstWidth / srcWidth.toFloat()
                val heightPercent = dstHeight / srcHeight.toFloat()
                // Example with a 4000x3000 source and a 1000x1000 target: FIT takes min(0.25,
                // 0.333) and decodes 1000x750, while FILL takes 0.333 and decodes 1333x1000.
                val multiplier = when (options.scale) {
                    h_2.FIT -> minOf(widthPercent, heightPercent)
                    h_2.FILL -> maxOf(widthPercent, heightPercent)
                }
                // Capping at 1 means images are only ever shrunk, never enlarged.
                val scale = multiplier.coerceAtMost(1f)
                if (scale < 1) {
                    isSampled = true
                    // coerceAtLeast(1) keeps extreme aspect ratios from rounding a side down to 0.
                    decoder.setTargetSize(
                        (srcWidth * scale).roundToInt().coerceAtLeast(1),
                        (srcHeight * scale).roundToInt().coerceAtLeast(1)
                    )
                }
            }
        }
        g_2(bitmap.asDrawable(options.context.resources), isSampled)
    }

    class Factory : i_2.a_2 {
        override fun a(result: m, options: Options, imageLoader: e_2): i_2? {
            // Returning null leaves the image to other decoders below API 31 and for unsupported
            // file types.
            if (SDK_INT < 31) return null
            if (!FileTypeChecker.isSupported(result.c().i())) {
                return null
            }
            return DownsamplingDecoder(result.c(), options)
        }

        /**
         * All instances compare equal because the factory holds no state.
         */
        override fun equals(other: Any?) = other is Factory
        override fun hashCode() = javaClass.hashCode()
    }
}
