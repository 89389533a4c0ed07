package app.image

import android.content.ContentResolver
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.CancellationSignal
import android.util.Size
import androidx.annotation.RequiresApi
import coil.ImageLoader
import coil.decode.DataSource
import coil.fetch.DrawableResult
import coil.fetch.FetchResult
import coil.fetch.Fetcher
import coil.request.Options
import coil.size.Dimension
import kotlinx.coroutines.job
import kotlinx.coroutines.runInterruptible
import kotlin.coroutines.coroutineContext

/**
 * content URI ရဲ့ thumbnail ကို ContentResolver.loadThumbnail နဲ့ ဖတ်ပါတယ်။
 *
 * *** မှတ်ချက် ***
 *  - API 29 မတိုင်ခင် device တွေ မှာ null return → fallback work.
 *  - size ကို 1..512 px အတွင်း ထားပါ (မသတ်မှတ်ရင် 256)
 */
class VideoThumbnailFetcher private constructor(
    private val uri: Uri,
    private val options: Options
) : Fetcher {

    override suspend fun fetch(): FetchResult? {
        // Repeats the factory's check, because loadThumbnail exists only from API 29; older
        // devices get null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return null

        val signal = CancellationSignal()
        // job ပြီးသွားရင် (cancel ဖြစ်ရင်) thumbnail load ကို ရပ်
        val completionHandle = coroutineContext.job.invokeOnCompletion { signal.cancel() }
        return try {
            // runInterruptible runs the blocking load and interrupts its thread if the coroutine
            // is cancelled.
            runInterruptible { loadThumbnail(signal) }
        } finally {
            completionHandle.dispose()
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun loadThumbnail(signal: CancellationSignal): FetchResult {
        val (wPx, hPx) = getThumbnailSize()
        val bitmap = options.context.contentResolver
            .loadThumbnail(uri, Size(wPx, hPx), signal)

        return DrawableResult(
            BitmapDrawable(options.context.resources, bitmap),
            false,
            DataSource.DISK
        )
    }

    /**
     * Values that are not Dimension.Pixels default to 256, and each side is then clamped to 1..512. For
     * example, 800 gives 512 and 0 gives 1.
     */
    private fun getThumbnailSize(): Pair<Int, Int> {
        val widthPx = (options.size.width as? Dimension.Pixels)?.px ?: 256
        val heightPx = (options.size.height as? Dimension.Pixels)?.px ?: 256
        val targetW = widthPx.coerceIn(1, 512)
        val targetH = heightPx.coerceIn(1, 512)
        return targetW to targetH
    }

    companion object Factory : Fetcher.Factory<Uri> {
        override fun create(data: Uri, options: Options, imageLoader: ImageLoader): Fetcher? {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return null
            if (data.scheme != ContentResolver.SCHEME_CONTENT) return null
            return VideoThumbnailFetcher(data, options)
        }

        override fun equals(other: Any?) = other is Factory
        override fun hashCode() = Factory::class.java.hashCode()
    }
}
