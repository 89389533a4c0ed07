/*
 * Retries a failed Coil request once with PlainDecoderFactory when decoding gave a null bitmap and
 * the data is not an HTTP or HTTPS URL. The request first runs unchanged. Only an ErrorResult that
 * matches the null-bitmap check, and whose request lacks the retry flag, is rebuilt.
 */
package app.image

import coil.intercept.Interceptor
import coil.request.ErrorResult
import coil.request.ImageResult

class VideoRetryInterceptor : Interceptor {
    companion object {
        /**
         * Parameter key set to true on the rebuilt request, so a request already carrying it is
         * not rebuilt again.
         */
        private const val RETRY_FLAG = "is_video_retry_attempt"
    }

    override suspend fun intercept(chain: Interceptor.Chain): ImageResult {
        val request = chain.request

        // ✅ ပထမ request (default fetch) ဖြင့် အရင်ကြိုး
        val result = chain.proceed(request)

        if (result is ErrorResult) {
            val isNullBitmap = isBitmapDecodeError(result.throwable)

            if (isNullBitmap
                && request.parameters.value<Boolean>(RETRY_FLAG) != true
                && !isHttpUrl(request.data.toString())  // <- HTTP/HTTPS ဖြစ်ရင် ဒီ retry ကို ကျော်
            ) {
                // ✅ retry လုပ်မယ်ဆိုရင် လိုအပ်တဲ့ override လေးတွေထည့်တယ်
                val newRequest = request.newBuilder()
                    .parameters(request.parameters.newBuilder().set(RETRY_FLAG, true).build()) // mark retry
                    // plain decoder
                    .decoderFactory(PlainDecoderFactory())
                    .build()

                // The retry's result is returned as is, even if it fails again.
                return chain.proceed(newRequest)
            }
        }

        return result
    }

    /**
     * Matches on the message text. Any other exception type, a null throwable or a different
     * message gives false.
     */
    private fun isBitmapDecodeError(e: Throwable?): Boolean =
        e is IllegalStateException && e.message
            ?.contains("BitmapFactory returned a null bitmap") == true

    private fun isHttpUrl(url: String?): Boolean =
        url?.startsWith("http://", ignoreCase = true) == true ||
                url?.startsWith("https://", ignoreCase = true) == true
}
