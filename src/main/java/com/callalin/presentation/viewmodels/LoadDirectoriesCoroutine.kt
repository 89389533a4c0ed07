package com.callalin.presentation.viewmodels

import android.app.Application
import android.util.Log
import com.callalin.data.repository.directory.DirectoryRepository
import com.callalin.provider.domain.DirectoryInfo

internal class LoadDirectoriesCoroutine(
    private val model: AlbumViewModel
) {
    suspend fun load(): Pair<List<DirectoryInfo>, Int> {
        val directoryRepository: DirectoryRepository = AlbumViewModel.getDirectoryRepository(model)
        val application: Application = AlbumViewModel.getApplication(model)
        val allDirectories = directoryRepository.getAllDirectories(application)

        // getOrThrow rethrows a failed lookup to the caller; directories with an empty dirId are
        // dropped before sorting.
        val directories = allDirectories.getOrThrow().filter { it.dirId.isNotEmpty() }

        val sortedDirs = AlbumViewModel.sortAlbumsFor(
            model,
            directories,
            AlbumViewModel.getUiState(model).value.sortMode
        )

        // A failed deleted-files query is logged and counted as zero, so the directory list still
        // loads.
        val deletedFilesCount = try {
            AlbumViewModel.getFileRepository(model).getDeletedFiles(application).size
        } catch (e: Exception) {
            Log.e(AlbumViewModel.getTAG(model), "Failed to query deleted files count", e)
            0
        }

        return Pair(sortedDirs, deletedFilesCount)
    }
}
