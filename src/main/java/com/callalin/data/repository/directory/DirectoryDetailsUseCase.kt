package com.callalin.data.repository.directory

import android.content.Context
import app.directory.DirectoryRepository2
import app.helper.FileSorter
import com.callalin.application.SneakerApplication
import com.callalin.provider.domain.DirectoryInfo
import com.callalin.provider.domain.HiddenFileInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** What the album detail and the album picker read and write about one album. */
class DirectoryDetailsUseCase(private val directoryRepository: DirectoryRepository) {
    private val dirDb = DirectoryRepository2.getInstance()
    private val context: Context get() = SneakerApplication.getContext()

    /** The album's active files in the given FileSorter order. */
    suspend fun loadFiles(dirId: String, sortMode: Int): List<HiddenFileInfo> =
        FileSorter.sortFiles(directoryRepository.loadFilesFromDirectory(context, dirId), sortMode)

    suspend fun loadAlbums(parentDirId: String): List<DirectoryInfo> =
        directoryRepository.loadSubDirectories(context, parentDirId)

    /** Saves the album's row as it is now. */
    suspend fun updateDirectory(directoryInfo: DirectoryInfo): Boolean = withContext(Dispatchers.IO) {
        dirDb.saveDirectory(context.contentResolver, directoryInfo, true)
    }

    suspend fun saveCustomCoverUrl(dirId: String, coverUrl: String) = withContext(Dispatchers.IO) {
        dirDb.saveCoverUrl(dirId, coverUrl)
        dirDb.updateCoverPath(context.contentResolver, dirId, coverUrl, true)
    }

    fun getCustomCoverUrl(dirId: String): String? = dirDb.getCoverUrl(dirId)

    /** The album's sub-albums, leaving out [excludeDirId]. */
    fun getSubAlbumCount(dirId: String, excludeDirId: String?): Int =
        dirDb.countSubdirectories(context.contentResolver, dirId, excludeDirId)
}
