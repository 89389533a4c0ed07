package downloader

import app.api.ApiClient
import app.api.ApiConstants
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Downloads a file of the cloud to a local path through the app's HTTP client. A url without a
 * scheme is taken relative to the server's root (ApiConstants.BASE_URL).
 */
object RemoteThumbnailDownloader {

    /** Thrown from a progress callback to stop a download. */
    class CancelledException : CancellationException("Download cancelled")

    @JvmStatic
    fun download(url: String, outPath: String, key: String?) {
        download(url, outPath, key) {}
    }

    /**
     * Writes the file to [outPath] and reports whole percents to [onProgress] when the size is
     * known. The file cipher of an encrypted cloud file is not in the app, so a download with a
     * [key] is refused. A failed download leaves no file behind.
     */
    @JvmStatic
    fun download(url: String, outPath: String, key: String?, onProgress: (Int) -> Unit) {
        if (!key.isNullOrEmpty()) throw IOException("Encrypted cloud files cannot be read here")
        val target = File(outPath)
        val request = Request.Builder().url(ApiConstants.BASE_URL.toHttpUrl().resolve(url) ?: throw IOException("Bad url $url")).build()
        try {
            ApiClient.getHttpClient().newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
                val body = response.body ?: throw IOException("Empty response for $url")
                val total = body.contentLength()
                target.parentFile?.mkdirs()
                body.byteStream().use { input ->
                    target.outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        var copied = 0L
                        var lastPercent = -1
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            copied += n
                            if (total > 0) {
                                val percent = (copied * 100 / total).toInt()
                                if (percent != lastPercent) {
                                    lastPercent = percent
                                    onProgress(percent)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            target.delete()
            throw e
        }
    }
}
