package com.callalin.presentation.viewmodels

import android.content.Context
import android.util.Log
import com.zenvaro.terence.sneaker.R
import com.callalin.provider.domain.DirectoryInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MoveAlbumCoroutine(
    private val albumName: String?,
    private val context: Context,
    private val directoryInfo: DirectoryInfo,
    private val targetName: String,
    private val model: AlbumViewModel
) {
    suspend fun move() {
        // A null albumName falls back to a placeholder string, which is used only in the success
        // message.
        val name = albumName ?: context.getString(R.string.selected_album_placeholder)

        try {
            // The move uses a copy carrying targetName as dirName; the directoryInfo passed in
            // keeps its old name.
            val renamedDir = directoryInfo.copy(dirName = targetName)

            // Only the repository call runs on IO; the message is built and shown back in the
            // caller's context.
            withContext(Dispatchers.IO) {
                AlbumViewModel.getDirectoryRepository(model)
                    .moveDirectory(context, renamedDir)
            }

            val message =
                context.getString(
                    R.string.move_folder_hint,
                    directoryInfo.fileCount.toString(),
                    name
                )

            model.showMessage(message)

        } catch (e: Exception) {
            Log.e(AlbumViewModel.getTAG(model), "Error moving album", e)

            // Shows the exception's own message when it has one, otherwise a generic move failure
            // string.
            val msg = e.message
                ?: context.getString(R.string.move_album_failed)

            model.showMessage(msg)
        }
    }
}
