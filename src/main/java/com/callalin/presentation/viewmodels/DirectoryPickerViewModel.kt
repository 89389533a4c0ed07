/*
 * Backs a screen for choosing an album, loading one level of directories at a time and publishing
 * it through a StateFlow. loadDirectories reads the provider rows on the IO dispatcher. For each
 * row it adds a custom cover, counts and a child flag, and it records currentDirId. openDirectory
 * adds the chosen album to the breadcrumb path, and loadRootDirectories clears the path; both then
 * call loadDirectories. setExcludeDirId has to run before a load for the left-out album to be
 * filtered. createDirectory files a new album under the current currentDirId and reloads on
 * success.
 */
package com.callalin.presentation.viewmodels

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.callalin.data.repository.directory.AlbumCountCalculator
import com.callalin.data.repository.directory.DirectoryDetailsUseCase
import com.callalin.provider.domain.DirectoryInfo
import app.directory.DirectoryRepository2
import app.helper.SneakerUtils
import com.callalin.lock.app.AppLockManager
import app.helper.UserHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uistate.DirectoryPickerUiState

class DirectoryPickerViewModel(val repository: DirectoryDetailsUseCase) : ViewModel() {

    private val state = MutableStateFlow(DirectoryPickerUiState())
    val uiState = state.asStateFlow()

    private val dirManager = DirectoryRepository2.getInstance()

    private val dirIdKey = "dirId"

    /**
     * Blank names, including whitespace-only ones such as "  ", return false before anything is
     * stored. Otherwise the result is just whether saveDirectory reported success.
     */
    fun createDirectory(context: Context, name: String): Boolean {
        if (name.isBlank()) {
            return false
        }

        val newDirectory = DirectoryInfo()
        newDirectory.directoryName = name
        newDirectory.dirId = SneakerUtils.generateUuid()
        newDirectory.directoryType = "GALLERY"
        newDirectory.dirPassword = ""
        newDirectory.isLocked = false
        // Stamped like DirectoryRepository.createDirectory, so an album made in the decoy vault stays there.
        newDirectory.mode = AppLockManager.currentMode()

        // At the root, currentDirId is null (loadRootDirectories sets it so), so the new album
        // gets a null parent and shows in the top-level loader.
        newDirectory.parentDirId = state.value.currentDirId

        // When no user is logged in, uid keeps whatever default DirectoryInfo gives it.
        if (UserHelper.isLoggedIn(context)) {
            newDirectory.uid = UserHelper.getUiUidText(context)
        }

        val saved = DirectoryRepository2.getInstance().saveDirectory(context.contentResolver, newDirectory, true)

        if (saved) {
            // This reload keeps the current directory and left-out album, so the new entry appears; it runs
            // in a coroutine, so true is returned before the list is refreshed.
            loadDirectories(context, state.value.currentDirId, state.value.excludeDirId)
            return true
        }
        return false
    }

    /**
     * isRefreshing and currentDirId are published at once, before any rows are read. A null
     * parentId picks the top-level loader, and any other value lists that album's children.
     */
    fun loadDirectories(context: Context, parentId: String?, excludeDirId: String?) {
        viewModelScope.launch {
            state.update {
                it.copy(isRefreshing = true)
            }
            state.update {
                it.copy(
                    currentDirId = parentId
                )
            }
            val loader = if (parentId == null) {
                dirManager.createDirectoryLoader(context)
            } else {
                dirManager.createSubDirectoryLoader(context, parentId)
            }

            // Cursor reading and the per-row repository queries all hit storage, so the whole loop
            // runs on the IO dispatcher.
            val dirs = withContext(Dispatchers.IO) {

                val cursor = loader.loadInBackground()
                val directories: MutableList<DirectoryInfo> = ArrayList()
                // The cloud check is done once per load and passed to every fill call, not
                // repeated for each row.
                val cloudActive = AlbumCountCalculator.isCloudActive(context)

                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {

                            do {
                                val dirInfo = dirManager.cursorToDirectory(cursor)
                                // A custom cover replaces coverUrl only when it is non-empty;
                                // otherwise the value from cursorToDirectory is kept.
                                val coverUrl = repository.getCustomCoverUrl(dirInfo.dirId)
                                if (!TextUtils.isEmpty(coverUrl)) {
                                    dirInfo.coverUrl = coverUrl
                                }
                                AlbumCountCalculator.fill(context, dirInfo, cloudActive)
                                // The left-out album is not counted as a child either: hasSubdirectories
                                // counts only the albums that can be chosen.
                                val subAlbumCount = repository.getSubAlbumCount(dirInfo.dirId, excludeDirId)
                                // If an album's only child is the excluded album, the count is 0,
                                // so the album gets no child flag.
                                dirInfo.hasSubdirectories = subAlbumCount > 0

                                // The directory whose id equals excludeDirId is left out
                                if (excludeDirId == null || dirInfo.dirId != excludeDirId) {
                                    directories.add(dirInfo)
                                }
                            } while (cursor.moveToNext())
                        }
                    } finally {
                        // The cursor is closed even if a repository call or fill throws partway
                        // through the rows.
                        cursor.close()
                    }
                }
                directories
            }

            // The new list and the end of refreshing are written in one update, so observers never
            // see the flag cleared with the old list.
            state.update {
                it.copy(
                    directories = dirs,
                    isRefreshing = false
                )
            }
        }
    }

    fun openDirectory(context: Context, directoryInfo: DirectoryInfo) {
        viewModelScope.launch {
            // The path is copied before appending, so the list already held in state is not
            // changed. For example, [A] becomes [A, B] when B is opened.
            val newPath = state.value.path.toMutableList()
            newPath.add(directoryInfo)
            state.update {
                it.copy(
                    path = newPath,
                    currentDirId = directoryInfo.dirId,
                )
            }
            // loadDirectories sets currentDirId again and runs in its own coroutine. excludeDirId
            // is taken from the current state.
            loadDirectories(
                context = context,
                parentId = directoryInfo.dirId,
                excludeDirId = state.value.excludeDirId
            )
        }
    }

    fun loadRootDirectories(context: Context) {
        viewModelScope.launch {
            state.update {
                it.copy(
                    path = emptyList(),
                    currentDirId = null
                )
            }
            loadDirectories(
                context = context,
                parentId = null,
                excludeDirId = state.value.excludeDirId
            )
        }
    }

    /**
     * isLoading is separate from isRefreshing and changes only when a caller sets it.
     */
    fun setLoading(loading: Boolean) {
        state.update { it.copy(isLoading = loading) }
    }

    fun setExcludeDirId(excludeDirId: String?) {
        state.update { it.copy(excludeDirId = excludeDirId) }
    }

    fun setDirectory(directory: DirectoryInfo?) {
        state.update { it.copy(directory = directory) }
    }
}
