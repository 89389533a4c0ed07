package app.image

import android.webkit.MimeTypeMap
import app.download.RemoteThumbnailDownloader
import app.helper.Md5Util
import app.helper.SneakerUtils
import b0.i_2
import b0.m
import coil.request.Options
import com.callalin.application.SneakerApplication
import ed.r0_2
import java.io.File
import x.e_2
import y.f_2
import y.n0_2

class EncryptedFetcher(
    private val url: String,
    private val key: String,
    private val options: Options
) : i_2 {
    companion object

    override suspend fun a(): m {
        val triG = "DecryptionInterceptor"

        // Swap the vault:// scheme back to https:// for remote fetching
        val cleanedUrl = url.replace(Regex("^vault://"), "https://")
        SneakerUtils.logMessage(triG, "url = $cleanedUrl")

        val mimeType = MimeTypeMap.getSingleton().getMimeType(cleanedUrl)

        // This local key is the MD5 file name. It shadows the decryption key, which is why the
        // constructor value is read as this.key below.
        val key = Md5Util.md5(cleanedUrl)
        val savePath = "${SneakerApplication.getInstance().cacheDir.absolutePath}/thumbnail/"
        val saveDir = File(savePath)
        if (!saveDir.exists()) {
            saveDir.mkdirs()
        }
        val inPath = savePath + key
        SneakerUtils.logMessage(triG, "savedPath = $inPath")

        // A cached non-empty file is reused without downloading again.
        if (!SneakerUtils.isFileNonEmpty(inPath)) {
            RemoteThumbnailDownloader.download(cleanedUrl, inPath, this.key)
        }
        
        val file = File(inPath)
        SneakerUtils.logMessage(triG, "data = ${file.absolutePath}")

        return m(
            n0_2.d(r0_2.d(file)),
            mimeType,
            f_2.DISK
        )
    }

    class Factory : i_2.a_2 {
        override fun a(data: Any, options: Options, imageLoader: e_2): i_2? {
            // Only URLs rewritten by EncryptedFileInterceptor that carry a "decryption_key"
            // parameter are handled. Everything else returns null so other fetchers handle it.
            if (!data.toString().startsWith("vault")) return null
            val realKey = options.parameters.value<String>("decryption_key") ?: return null
            return EncryptedFetcher(data.toString(), realKey, options)
        }
    }
}
