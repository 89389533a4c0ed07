package app.image

import android.webkit.MimeTypeMap
import coil.request.ImageRequest

/**
 * The key "encrypted" must match the one that EncryptedFileInterceptor reads.
 */
fun ImageRequest.Builder.withEncryptedFlag(encrypted: Boolean): ImageRequest.Builder {
    return setParameter("encrypted", encrypted)
}

fun MimeTypeMap.getMimeType(url: String?): String? {
    if (url == null || url.isBlank()) {
        return null
    }

    // Strip fragment and query, then take the extension of the last path segment.
    val extension: String = url
        .substringBeforeLast('#')
        .substringBeforeLast('?')
        .substringAfterLast('/')
        .substringAfterLast('.', "")

    return getMimeTypeFromExtension(extension)
}
