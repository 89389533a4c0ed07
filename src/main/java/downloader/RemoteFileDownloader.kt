package downloader

import app.api.ApiClient
import app.api.ApiConstants
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import java.util.concurrent.CancellationException

/**
 * Downloads a file of the cloud to a local path through the app's HTTP client. A url without a
 * scheme is taken relative to the server's root (ApiConstants.BASE_URL).
 */
object RemoteFileDownloader {

    /** Thrown from a progress callback to stop a download. */
    class CancelledException : CancellationException("Download cancelled")

    @JvmStatic
    fun download(url: String, outPath: String, key: String?) {
        download(url, outPath, key) {}
    }

    /**
     * Writes the file to [outPath] and reports whole percents to [onProgress] when the size is
     * known. An encrypted cloud file (a [key] given) is a 16-byte IV followed by AES-CTR
     * ciphertext under the SHA-256 of the key, and is written decrypted. A failed download leaves
     * no file behind.
     */
    @JvmStatic
    fun download(url: String, outPath: String, key: String?, onProgress: (Int) -> Unit) {
        val target = File(outPath)
        val request = Request.Builder().url(ApiConstants.BASE_URL.toHttpUrl().resolve(url) ?: throw IOException("Bad url $url")).build()
        try {
            ApiClient.getHttpClient().newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
                val body = response.body ?: throw IOException("Empty response for $url")
                val total = body.contentLength()
                target.parentFile?.mkdirs()
                decrypting(body.byteStream(), key).use { input ->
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

    private fun decrypting(body: InputStream, key: String?): InputStream {
        if (key.isNullOrEmpty()) return body
        val iv = ByteArray(16)
        var read = 0
        while (read < iv.size) {
            val n = body.read(iv, read, iv.size - read)
            if (n < 0) throw IOException("Truncated file")
            read += n
        }
        val secret = MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8))
        val cipher = Cipher.getInstance("AES/CTR/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(secret, "AES"), IvParameterSpec(iv))
        return CipherInputStream(body, cipher)
    }
}
