package com.callalin.application

import android.content.Context
import app.image.DownsamplingDecoder
import app.image.EncryptedFetcher
import app.image.EncryptedFileInterceptor
import app.image.ThumbnailFetcher
import app.image.VideoRetryInterceptor
import app.image.VideoThumbnailFetcher
import coil.ImageLoader
import coil.disk.DiskCache

/**
 * The app's Coil image loader (SneakerApplication is its ImageLoaderFactory): encrypted cloud
 * images, vault grid and video thumbnails, HEIF/AVIF decoding, and the disk cache under
 * cache/image_cache that CacheManager clears.
 */
fun buildImageLoader(context: Context): ImageLoader =
    ImageLoader.Builder(context)
        .components {
            add(EncryptedFileInterceptor())
            add(VideoRetryInterceptor())
            add(EncryptedFetcher.Factory())
            add(VideoThumbnailFetcher.Factory)
            add(ThumbnailFetcher.Factory)
            add(DownsamplingDecoder.Factory())
        }
        .diskCache {
            DiskCache.Builder().directory(context.cacheDir.resolve("image_cache")).build()
        }
        .build()
