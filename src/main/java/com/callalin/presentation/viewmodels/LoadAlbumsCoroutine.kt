/*
 * Runs an album sync through the view model's file repository for the given name and directories,
 * relaying each reported progress index to the model as the sync proceeds.
 */
package com.callalin.presentation.viewmodels

import com.callalin.provider.domain.DirectoryInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class LoadAlbumsCoroutine(
    private val model: AlbumViewModel,
    private val name: String,
    private val albums: List<DirectoryInfo>
) {
    /**
     * The result is passed through from syncAlbums unchanged, and the scope is used only to launch
     * progress updates.
     */
    suspend operator fun invoke(scope: CoroutineScope): Result<Any?> {
        val fileRepository = AlbumViewModel.getFileRepository(model)

        // Progress updates are posted back on the main thread.
        return fileRepository.syncAlbums(name, albums) { index ->
            scope.launch(Dispatchers.Main) {
                updateSyncProgress(model, index)
            }
        }
    }
}
