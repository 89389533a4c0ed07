package app.image

import c0.b_2
import coil.request.e_2
import coil.request.h_2

class VideoRetryInterceptor : b_2 {
    companion object {
        private const val RETRY_FLAG = "is_video_retry_attempt"
    }

    override suspend fun a(chain: b_2.a_2): h_2 {
        val request = chain.a()

        // ✅ ပထမ request (default fetch) ဖြင့် အရင်ကြိုး
        val result = chain.b(request)

        if (result is e_2) {
            val isNullBitmap = isBitmapDecodeError(result.c())

            // Retries once, and only for a null-bitmap decode error, only while RETRY_FLAG is
            // unset, and never for http or https URLs.
            if (isNullBitmap
                && request.D().e(RETRY_FLAG) != true
                && !isHttpUrl(request.l().toString())  // <- HTTP/HTTPS ဖြစ်ရင် ဒီ retry ကို ကျော်
            ) {
                // ✅ retry လုပ်မယ်ဆိုရင် လိုအပ်တဲ့ override လေးတွေထည့်တယ်
                val newRequest = request.Q()
                    .m(request.D().d().c(RETRY_FLAG, true).a()) // mark retry
                    // plain decoder
                    .f(PlainDecoderFactory())
                    .b()

                // The retry result is returned as is; the flag stops a second retry.
                return chain.b(newRequest)
            }
        }

        return result
    }

    /**
     * This matches on the message text, so other exceptions are not retried.
     */
    private fun isBitmapDecodeError(e: Throwable?): Boolean =
        e is IllegalStateException && e.message
            ?.contains("BitmapFactory returned a null bitmap") == true

    private fun isHttpUrl(url: String?): Boolean =
        url?.startsWith("http://", ignoreCase = true) == true ||
                url?.startsWith("https://", ignoreCase = true) == true
}
