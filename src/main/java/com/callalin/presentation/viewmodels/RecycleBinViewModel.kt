/*
 * Keeps the recycle-bin screen in one StateFlow of RecycleBinState and changes it only through
 * copies. loadItems reads recycled files from FileDbHelper and replaces the list. The selection is
 * a set of fileIds that edit mode and the toggle methods maintain. Restore and delete, for the
 * selection or for one item, go to FilePresenter with a callback that sets isProcessing, total and
 * progress. That callback passes failures to the caller and, on a successful completion, reports
 * the count and reloads the list.
 */
package com.callalin.presentation.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.callalin.info.CopyInfo
import com.callalin.interfaces.FileOperationCallback
import com.callalin.provider.domain.HiddenFileInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import presenter.FilePresenter
import app.directory.FileDbHelper
import app.ui.state.RecycleBinState

class RecycleBinViewModel(
    private val filePresenter: FilePresenter,
) : ViewModel() {

    /**
     * Every update replaces the whole RecycleBinState with a copy, so fields not named in copy
     * keep their previous values.
     */
    private val _uiState = MutableStateFlow(RecycleBinState())
    val uiState: StateFlow<RecycleBinState> = _uiState

    fun loadItems(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            // The recycled-file query runs on the IO dispatcher. The state is then written back on
            // Main, with errorMessage cleared and isLoading set to false.
            val items = FileDbHelper.getInstance().getRecycledFiles(context.getContentResolver())
            val itemList = items.toList()
            withContext(Dispatchers.Main) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    items = itemList,
                    errorMessage = null
                )
            }
        }
    }

    fun toggleEditMode() {
        _uiState.value = _uiState.value.copy(isEditMode = !_uiState.value.isEditMode)
        // Leaving edit mode clears the selection. Toggling off with {a, b} selected ends with edit
        // mode off and nothing selected.
        if (!_uiState.value.isEditMode) {
            _uiState.value = _uiState.value.copy(selectedIds = emptySet())
        }
    }

    fun toggleSelection(item: HiddenFileInfo) {
        val id = item.fileId
        // Items without a fileId can never be selected.
        if (id == null) return
        val currentSelection = _uiState.value.selectedIds.toMutableSet()
        if (currentSelection.contains(id)) {
            currentSelection.remove(id)
        } else {
            currentSelection.add(id)
        }
        _uiState.value = _uiState.value.copy(selectedIds = currentSelection)
    }

    fun toggleAllSelection() {
        val allIds = _uiState.value.items.mapNotNull { it.fileId }.toSet()
        val currentSelectedIds = _uiState.value.selectedIds
        // With every listed item selected, this clears the selection; with 2 of 3, it selects all
        // 3. Ids of items no longer listed do not count.
        _uiState.value = if (currentSelectedIds.containsAll(allIds) && allIds.isNotEmpty()) {
            _uiState.value.copy(selectedIds = emptySet())
        } else {
            _uiState.value.copy(selectedIds = allIds)
        }
    }

    fun restoreSelected(
        context: Context,
        onSuccess: (Int) -> Unit,
        onError: (CopyInfo) -> Unit,
    ) {
        val ids = _uiState.value.selectedIds
        // With nothing selected, the method returns without calling the presenter or any callback.
        if (ids.isEmpty()) return

        // Only listed items whose non-empty fileId is in the selection are sent. With {a, x}
        // selected and items a and b listed, only a is restored and total is 1.
        val itemsToRestore = _uiState.value.items.filter { item ->
            !item.fileId.isNullOrEmpty() && ids.contains(item.fileId)
        }
        val total = itemsToRestore.size

        filePresenter.restoreFiles("", itemsToRestore, object : FileOperationCallback {
            override fun onStart() {
                _uiState.value = _uiState.value.copy(isProcessing = true, total = total, progress = 0)
            }

            override fun onProgress(increase: Int) {
                // Progress is capped at total. With total 3, progress 2 and increase 2, it becomes
                // 3.
                val newProgress = (_uiState.value.progress + increase).coerceAtMost(total)
                _uiState.value = _uiState.value.copy(progress = newProgress)
            }

            override fun onFailure(error: CopyInfo) {
                // Failure only ends processing. The selection and the list stay as they were, and
                // the caller's onError receives the error.
                _uiState.value = _uiState.value.copy(isProcessing = false)
                onError(error)
            }

            override fun onComplete(status: Boolean, vararg objects: Any) {
                // The selection is cleared whatever the status, but onSuccess and the reload run
                // only when status is true. onSuccess receives the count that was sent, not a
                // count taken from objects.
                _uiState.value = _uiState.value.copy(isProcessing = false, selectedIds = emptySet())
                if (status) {
                    onSuccess(total)
                    loadItems(context)
                }
            }
        })
    }

    fun delete(context: Context, onSuccess: (Int) -> Unit, onError: (CopyInfo) -> Unit) {
        val ids = _uiState.value.selectedIds
        if (ids.isEmpty()) return
        // Uses the same filtering and callback flow as restoreSelected, but through deleteFiles.
        val itemsToDelete = _uiState.value.items.filter { item ->
            !item.fileId.isNullOrEmpty() && ids.contains(item.fileId)
        }
        val total = itemsToDelete.size
        filePresenter.deleteFiles("", itemsToDelete, object : FileOperationCallback {
            override fun onStart() {
                _uiState.value = _uiState.value.copy(isProcessing = true, total = total, progress = 0)
            }

            override fun onProgress(increase: Int) {
                val newProgress = (_uiState.value.progress + increase).coerceAtMost(total)
                _uiState.value = _uiState.value.copy(progress = newProgress)
            }

            override fun onFailure(error: CopyInfo) {
                _uiState.value = _uiState.value.copy(isProcessing = false)
                onError(error)
            }

            override fun onComplete(status: Boolean, vararg objects: Any) {
                _uiState.value = _uiState.value.copy(isProcessing = false, selectedIds = emptySet())
                if (status) {
                    onSuccess(total)
                    loadItems(context)
                }
            }
        })
    }

    fun restoreItem(
        context: Context,
        item: HiddenFileInfo,
        onSuccess: (Int) -> Unit,
        onError: (CopyInfo) -> Unit,
    ) {
        // total is fixed at 1, so progress for a single item never exceeds 1.
        val total = 1
        // The item is passed as given, without the fileId check that the bulk methods apply.
        val itemsToRestore = listOf(item)

        filePresenter.restoreFiles("", itemsToRestore, object : FileOperationCallback {
            override fun onStart() {
                _uiState.value = _uiState.value.copy(isProcessing = true, total = total, progress = 0)
            }

            override fun onProgress(increase: Int) {
                val newProgress = (_uiState.value.progress + increase).coerceAtMost(total)
                _uiState.value = _uiState.value.copy(progress = newProgress)
            }

            override fun onFailure(error: CopyInfo) {
                _uiState.value = _uiState.value.copy(isProcessing = false)
                onError(error)
            }

            override fun onComplete(status: Boolean, vararg objects: Any) {
                // Unlike the bulk methods, completion keeps selectedIds, so any selection made in
                // edit mode survives a single-item restore.
                _uiState.value = _uiState.value.copy(isProcessing = false)
                if (status) {
                    onSuccess(total)
                    loadItems(context)
                }
            }
        })
    }

    /**
     * Mirrors restoreItem but uses deleteFiles, and likewise leaves the selection untouched on
     * completion.
     */
    fun deleteItem(
        context: Context,
        item: HiddenFileInfo,
        onSuccess: (Int) -> Unit,
        onError: (CopyInfo) -> Unit,
    ) {
        val total = 1
        val itemsToDelete = listOf(item)

        filePresenter.deleteFiles("", itemsToDelete, object : FileOperationCallback {
            override fun onStart() {
                _uiState.value = _uiState.value.copy(isProcessing = true, total = total, progress = 0)
            }

            override fun onProgress(increase: Int) {
                val newProgress = (_uiState.value.progress + increase).coerceAtMost(total)
                _uiState.value = _uiState.value.copy(progress = newProgress)
            }

            override fun onFailure(error: CopyInfo) {
                _uiState.value = _uiState.value.copy(isProcessing = false)
                onError(error)
            }

            override fun onComplete(status: Boolean, vararg objects: Any) {
                _uiState.value = _uiState.value.copy(isProcessing = false)
                if (status) {
                    onSuccess(total)
                    loadItems(context)
                }
            }
        })
    }
}
