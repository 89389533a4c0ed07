package app.image

import android.content.ContentResolver
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.CancellationSignal
import android.util.Size
import androidx.annotation.RequiresApi
import b0.g_2
import b0.h_2
import b0.i_2
import coil.request.l_2
import g0.c_2
import kotlinx.coroutines.job
import kotlinx.coroutines.runInterruptible
import x.e_2
import y.f_2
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
    private val options: l_2
) : i_2 {

    override suspend fun a(): h_2? {
        // Repeats the factory's check, because loadThumbnail exists only from API 29; older
        // devices get null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return null

        val signal = CancellationSignal()
        // job ပြီးသွားရင် (cancel ဖြစ်ရင်) thumbnail load ကို ရပ်
        val dis = coroutineContext.job.invokeOnCompletion { signal.cancel() }
        return try {
            // runInterruptible runs the blocking load and interrupts its thread if the coroutine
            // is cancelled.
            runInterruptible { loadThumbnail(signal) }
        } finally {
            dis.dispose()
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun loadThumbnail(signal: CancellationSignal): h_2 {
        val (wPx, hPx) = getThumbnailSize()
        val bitmap = options.context.contentResolver
            .loadThumbnail(uri, Size(wPx, hPx), signal)

        return g_2(
            BitmapDrawable(options.context.resources, bitmap),
            false,
            f_2.DISK
        )
    }

    /**
     * Values that are not c_2.a_2 default to 256, and each side is then clamped to 1..512. For
     * example, 800 gives 512 and 0 gives 1.
     */
    private fun getThumbnailSize(): Pair<Int, Int> {
        val wDp = (options.n().d() as? c_2.a_2)?.a ?: 256
        val hDp = (options.n().c() as? c_2.a_2)?.a ?: 256
        val targetW = wDp.coerceIn(1, 512)
        val targetH = hDp.coerceIn(1, 512)
        return targetW to targetH
    }

    companion object Factory : i_2.a_2<Uri> {
        override fun a(data: Uri, options: l_2, imageLoader: e_2): i_2? {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return null
            if (data.scheme != ContentResolver.SCHEME_CONTENT) return null
            return VideoThumbnailFetcher(data, options)
        }

        override fun equals(other: Any?) = other is Factory
        override fun hashCode() = Factory::class.java.hashCode()
    }
}
