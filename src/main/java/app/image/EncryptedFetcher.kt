package app.image

import android.net.Uri
import android.webkit.MimeTypeMap
import downloader.RemoteFileDownloader
import app.helper.Md5Util
import app.helper.SneakerUtils
import coil.ImageLoader
import coil.decode.DataSource
import coil.decode.ImageSource
import coil.fetch.Fetcher
import coil.fetch.SourceResult
import coil.request.Options
import com.callalin.application.SneakerApplication
import okio.Path.Companion.toOkioPath
import java.io.File

class EncryptedFetcher(
    private val url: String,
    private val key: String,
    private val options: Options
) : Fetcher {

    override suspend fun fetch(): SourceResult {
        val tag = "DecryptionInterceptor"

        // Swap the vault:// scheme back to https:// for remote fetching
        val cleanedUrl = url.replace(Regex("^vault://"), "https://")
        SneakerUtils.logMessage(tag, "url = $cleanedUrl")

        // The type comes from the URL's file extension and is null when no extension maps.
        val mimeType = MimeTypeMap.getSingleton().getMimeType(cleanedUrl)

        // This local name hides the key property, which is why the download call passes this.key.
        val key = Md5Util.md5(cleanedUrl)
        val savePath = "${SneakerApplication.getInstance().cacheDir.absolutePath}/thumbnail/"
        val saveDir = File(savePath)
        if (!saveDir.exists()) {
            saveDir.mkdirs()
        }
        val inPath = savePath + key
        SneakerUtils.logMessage(tag, "savedPath = $inPath")

        // A missing or empty file triggers a download; a non-empty one is reused as is.
        if (!SneakerUtils.isFileNonEmpty(inPath)) {
            RemoteFileDownloader.download(cleanedUrl, inPath, this.key)
        }
        
        val file = File(inPath)
        SneakerUtils.logMessage(tag, "data = ${file.absolutePath}")

        return SourceResult(
            ImageSource(file.toOkioPath()),
            mimeType,
            DataSource.DISK
        )
    }

    class Factory : Fetcher.Factory<Uri> {
        override fun create(data: Uri, options: Options, imageLoader: ImageLoader): Fetcher? {
            // URIs not starting with vault, or lacking a decryption_key parameter, give null so
            // other fetchers can take the request.
            if (!data.toString().startsWith("vault")) return null
            val realKey = options.parameters.value<String>("decryption_key") ?: return null
            return EncryptedFetcher(data.toString(), realKey, options)
        }
    }
}
