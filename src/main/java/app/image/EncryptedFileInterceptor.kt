package app.image

import android.content.Context
import android.text.TextUtils
import crypto.EncryptKeyCipher
import app.directory.FileDbHelper
import app.helper.SneakerUtils
import coil.intercept.Interceptor
import coil.request.ImageResult
import com.callalin.application.SneakerApplication
import com.callalin.provider.domain.HiddenFileInfo

class EncryptedFileInterceptor : Interceptor {

    override suspend fun intercept(chain: Interceptor.Chain): ImageResult {
        val request = chain.request
        val encrypted = request.parameters.value<Boolean>("encrypted")

        // A missing parameter yields null, which is treated like false.
        if (encrypted != true) {
            return chain.proceed(request)
        }

        val context = SneakerApplication.getInstance()
        var realKey: String? = null
        // Flagged requests must carry a String as data; any other type fails this cast.
        val cloudUrl = request.data as String
        val fileInfo = findHiddenFileInfo(context, cloudUrl)

        if (fileInfo != null && !TextUtils.isEmpty(fileInfo.encryptKey)) {
            realKey = EncryptKeyCipher.getInstance().decrypt(fileInfo.encryptKey)
        } else {
            SneakerUtils.logMessage("DecryptionInterceptor", "No encryption key found for url: $cloudUrl")
            return chain.proceed(request)
        }

        if (TextUtils.isEmpty(realKey)) {
            SneakerUtils.logMessage("DecryptionInterceptor", "Failed to get decryption key")
            return chain.proceed(request)
        }

        val cleanedUrl = cloudUrl.replace(Regex("^https?://"), "vault://")
        val newRequest = request.newBuilder()
            .data(cleanedUrl)
            .setParameter("decryption_key", realKey)
            .build()

        return chain.proceed(newRequest)
    }

    private fun findHiddenFileInfo(context: Context, url: String): HiddenFileInfo? {
        // Look up the hidden file by its url, then try the second query.
        val hiddenFileInfo = FileDbHelper.getInstance().queryHiddenFile(context.contentResolver, url)
        // The fallback query runs only when the first lookup returns null.
        return hiddenFileInfo ?: FileDbHelper.getInstance().queryHiddenFileFallback(context.contentResolver, url)
    }
}
