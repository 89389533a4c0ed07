package app.image

import android.content.Context
import app.helper.SneakerUtils
import com.bumptech.glide.Glide
import java.io.File

object CacheManager {

    private fun getCacheDirectories(context: Context): List<File> {
        val cacheDir = context.applicationContext.cacheDir
        val glideDir = Glide.getPhotoCacheDir(context.applicationContext)
        // listOfNotNull drops a null Glide directory.
        return listOfNotNull(
            File(cacheDir, "image_cache"),
            File(cacheDir, "thumbnail"),
            File(cacheDir, "thumb"),
            glideDir
        )
    }

    fun getCacheSize(context: Context): Long {
        // A directory whose size can't be read counts as 0, so one failure never aborts the total.
        return getCacheDirectories(context).sumOf { dir ->
            try { SneakerUtils.getFolderSize(dir) } catch (e: Exception) { 0L }
        }
    }

    fun clearAll(context: Context) {
        val appContext = context.applicationContext

        // Clear the image loader's memory and disk caches
        val imageLoader = coil.Coil.imageLoader(appContext)
        imageLoader.memoryCache?.clear()
        val diskCache = imageLoader.diskCache
        if (diskCache != null) {
            diskCache.clear()
        } else {
            clearDirectory(File(appContext.cacheDir, "image_cache"))
        }

        // Clear the remaining cache directories
        getCacheDirectories(appContext)
            .filter { it.name != "image_cache" } // Already cleared above
            .forEach { clearDirectory(it) }

        // Glide cleanup; any failure is ignored
        try {
            Glide.get(appContext).clearDiskCache()
        } catch (e: Exception) {
        }
    }

    private fun clearDirectory(dir: File) {
        if (dir.isDirectory) {
            // Only the contents are deleted; the directory itself stays. Anything that isn't a
            // directory is ignored.
            dir.listFiles()?.forEach { it.deleteRecursively() }
        }
    }
}
