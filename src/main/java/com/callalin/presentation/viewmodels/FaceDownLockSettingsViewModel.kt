/*
 * Drives the face-down lock settings screen by merging the stored enabled flag and selected app
 * into one UI state with a fixed list of app options. Writes go through the set use cases and do
 * not touch state. The screen changes only when the read flows emit again. Toggling also tells
 * AppMonitor to enable or disable the lock. The state starts in loading until the first merged
 * value arrives.
 */
package com.callalin.presentation.viewmodels

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.callalin.appctrl.AppMonitor
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import model.FaceDownApp
import uistate.FaceDownLockUiState
import usecase.GetFaceDownLockEnabledUseCase
import usecase.GetSelectedFaceDownAppUseCase
import usecase.SetFaceDownLockEnabledUseCase
import usecase.SetSelectedFaceDownAppUseCase

class FaceDownLockSettingsViewModel(
    getFaceDownLockEnabledUseCase: GetFaceDownLockEnabledUseCase,
    private val setFaceDownLockEnabledUseCase: SetFaceDownLockEnabledUseCase,
    getSelectedFaceDownAppUseCase: GetSelectedFaceDownAppUseCase,
    private val setSelectedFaceDownAppUseCase: SetSelectedFaceDownAppUseCase
) : ViewModel() {

    // Define the hardcoded options here in the ViewModel
    private val appOptions = listOf<FaceDownApp>(
        FaceDownApp.NONE, FaceDownApp.BROWSER, FaceDownApp.CONTACTS, FaceDownApp.MAIL, FaceDownApp.SETTINGS
    )

    /**
     * isLoading stays true until both read flows have emitted at least once, because combine waits
     * for a value from each.
     */
    private val state = MutableStateFlow(
        FaceDownLockUiState(
            isLoading = true,
            apps = appOptions // Initialize with the options list
        )
    )
    val uiState: StateFlow<FaceDownLockUiState> = state.asStateFlow()


    init {
        // While the feature is disabled, the selection shown is NONE whatever is stored. For
        // example, enabled false with BROWSER stored shows NONE.
        combine(
            getFaceDownLockEnabledUseCase(),
            getSelectedFaceDownAppUseCase(),
        ) { isEnabled, selectedApp ->
            FaceDownLockUiState(
                isLoading = false,
                isEnabled = isEnabled,
                apps = appOptions, // Always include the options list
                selectedApp = if (!isEnabled) FaceDownApp.NONE else selectedApp
            )
        }.catch { exception ->
            Log.e("FaceDownLockVM", "Error collecting settings state", exception)
            // After an error, this fallback keeps the FaceDownLockUiState defaults for the enabled
            // flag and selection. The flow then completes, so later setting changes no longer
            // reach the screen.
            emit(FaceDownLockUiState(isLoading = false, apps = appOptions))
        }.onEach { newState ->
            state.value = newState
        }.launchIn(viewModelScope)
    }

    fun selectApp(app: FaceDownApp) {
        // This checks the last published state, and the stored selection reaches the screen only
        // through the read flow.
        if (state.value.isEnabled) {
            viewModelScope.launch {
                try {
                    setSelectedFaceDownAppUseCase(app)
                } catch (e: Exception) {
                    Log.e("FaceDownLockVM", "Error selecting app", e)
                }
            }
        } else {
            Log.w("FaceDownLockVM", "Cannot select app when feature is disabled.")
        }
    }

    fun toggleFaceDownLock(context: Context, enable: Boolean) {
        viewModelScope.launch {
            try {
                // The setting is stored before AppMonitor is called, so a failed write leaves the
                // monitor untouched. If getMonitor returns null, only the stored setting changes.
                setFaceDownLockEnabledUseCase(enable)
                if (enable) {
                    AppMonitor.getMonitor(context)?.enableFaceDownLock()
                } else {
                    AppMonitor.getMonitor(context)?.disableFaceDownLock()
                }
            }catch (e: Exception) {
                Log.e("FaceDownLockVM", "Error toggling FaceDownLock", e)
            }
        }
    }
}
