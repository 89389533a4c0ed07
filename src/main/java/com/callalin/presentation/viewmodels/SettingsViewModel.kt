/*
 * Backs a settings screen by reading stored switches and interval values from PreferenceStore into
 * a single SettingsUiState flow, and writing them back when the user changes a switch or slider.
 * Profile details are rebuilt whenever UserHelper reports a user change or refresh is called. The
 * listener registered in init is removed in onCleared. Actions that need the UI, such as opening
 * pages, sharing text, showing messages or recreating the screen, are sent as SettingsEvent values
 * on a shared flow instead of being handled here. Each change updates the state first and then
 * persists under a resource string key, so the keys used for reading and writing must match.
 */
package com.callalin.presentation.viewmodels

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ApiConstants
import app.api.VaultApi
import com.zenvaro.terence.sneaker.R
import com.callalin.appctrl.AppMonitor
import com.callalin.application.SneakerApplication
import com.callalin.entity.response.UserInfo
import app.helper.AppLanguage
import app.helper.PreferenceStore
import app.helper.RemoteConfig
import app.helper.SneakerUtils
import app.helper.ThemeHelper
import app.helper.UserHelper
import app.image.CacheManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import app.ui.state.SettingItem
import app.ui.state.SettingsUiState

class SettingsViewModel : ViewModel() {

    /**
     * The application context is held for the view model's lifetime and used for resource strings,
     * toasts and calls that need a Context.
     */
    val context: Application = SneakerApplication.getInstance()

    /**
     * The mutable state stays private and the UI observes the read-only view. Every change goes
     * through update, so each copy is applied atomically against the latest value.
     */
    private val _uiState = MutableStateFlow(SettingsUiState())
    val state: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    /**
     * It is created with no replay and no buffer, so events emitted while nothing is collecting
     * are dropped rather than replayed to later collectors.
     */
    private val _events = MutableSharedFlow<SettingsEvent>()
    val eventFlow: SharedFlow<SettingsEvent> = _events.asSharedFlow()

    /**
     * This is kept in a field so the same instance passed to addUserInfoListener can be passed to
     * removeUserInfoListener in onCleared. It only forwards to the private handler.
     */
    private val userInfoListener = object : UserHelper.UserInfoListener {
        override fun onUserInfoChanged(userInfo: UserInfo?) = this@SettingsViewModel.onUserInfoChanged(userInfo)
    }

    /**
     * Preferences load first, then the listener is registered. Profile fields are filled in only
     * once the listener fires or refresh is called.
     */
    init {
        loadSettings()
        registerUserListener()
    }

    /**
     * Reads every persisted switch and interval with its default. The defaults are paths shown
     * true, random keyboard false, always delete false, hide in recent apps false, precise
     * marketing true, slideshow 2 seconds and lock 60 seconds.
     */
    private fun loadSettings() {
        viewModelScope.launch {
            val whetherShowPathsKey = context.getString(R.string.whether_show_paths_key)
            val showPaths = PreferenceStore.getInstance().getBoolean(whetherShowPathsKey, true)

            val randomPatternKey = context.getString(R.string.random_pattern_key)
            val hasRandomPattern = PreferenceStore.getInstance().getBoolean(randomPatternKey, false)

            val alwaysDeleteKey = context.getString(R.string.always_delete_key)
            val isAlwaysDelete = PreferenceStore.getInstance().getBoolean(alwaysDeleteKey, false)

            val hideInBackActivityKey = context.getString(R.string.hide_in_back_activity_key)
            val isHideInRecentApps =
                PreferenceStore.getInstance().getBoolean(hideInBackActivityKey, false)

            val targetMarketKey = context.getString(R.string.target_marget_key)
            val isOpenPreciseMarketing =
                PreferenceStore.getInstance().getBoolean(targetMarketKey, true)


            val slidePlayKey = context.getString(R.string.slide_playing_key)
            val slidePlaySecond = PreferenceStore.getInstance().getInt(slidePlayKey, 2)

            val lockAppTimeKey = context.getString(R.string.lock_app_key)
            val lockAppSeconds = PreferenceStore.getInstance().getInt(lockAppTimeKey, 60)

            // A single copy means observers never see the state with only some of the loaded
            // values applied.
            _uiState.update {
                it.copy(
                    showFilePaths = showPaths,
                    useRandomKeyboard = hasRandomPattern,
                    deletePermanently = isAlwaysDelete,
                    hideInRecentApps = isHideInRecentApps,
                    preciseMarketingOn = isOpenPreciseMarketing,
                    lockAppIntervalSeconds = lockAppSeconds,
                    slideShowIntervalSeconds = slidePlaySecond
                )
            }
        }
    }

    /**
     * When logged out, the name falls back to the who_are_you string, the user reference is null
     * and the male avatar is used. When logged in, a missing nickname also falls back, and the
     * female avatar is chosen only when isFeMale is exactly true. For example, logged in with null
     * user info gives the fallback name and the male avatar.
     */
    private fun reloadUser(context: Context) {
        viewModelScope.launch {
            val isLoggedIn = UserHelper.isLoggedIn(context)
            val userInfo = UserHelper.getUserInfo(context)

            val displayName = if (isLoggedIn) {
                userInfo?.nickName ?: context.getString(R.string.who_are_you)
            } else {
                context.getString(R.string.who_are_you)
            }

            val displayUserRef = if (isLoggedIn) {
                UserHelper.getUiUidText(context)
            } else null

            val avatarResId = if (isLoggedIn) {
                if (UserHelper.getUserInfo(context)?.isFeMale == true)
                    R.drawable.ic_profile_women
                else
                    R.drawable.ic_profile_man
            } else {
                R.drawable.ic_profile_man
            }

            // profileUrl is read from the user info whether or not the user is logged in.
            val profileUrl = userInfo?.profileUrl
            // This also clears the loading flag and any error. userId is formatted through the
            // sneaker_id string only when a reference exists; otherwise it stays null.
            _uiState.update {
                it.copy(
                    isLoading = false,
                    error = null,
                    isLoggedIn = isLoggedIn,
                    userName = displayName,
                    userId = displayUserRef?.let { uid -> context.getString(R.string.sneaker_id, uid) },
                    avatarResId = avatarResId,
                    profileUrl = profileUrl
                )
            }
        }
    }

    private fun registerUserListener() {
        UserHelper.addUserInfoListener(userInfoListener)
    }

    /**
     * Reloads using the application context field rather than a caller's context.
     */
    private fun onUserInfoChanged(userInfo: UserInfo?) {
        SneakerUtils.logMessage("UserViewModel", "userInfoChanged")
        reloadUser(context)
    }

    /**
     * The given context, not the field, is used for strings and UserHelper lookups during this
     * reload.
     */
    fun refresh(context: Context) {
        reloadUser(context)
    }

    /**
     * Deletes cached data on the IO dispatcher. The toast is shown after withContext returns, back
     * on the view model scope's main dispatcher.
     */
    fun clearCache() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                CacheManager.clearAll(context)
            }
            SneakerUtils.showToastResId(context, R.string.cache_cleared)
        }
    }


    /**
     * Nothing happens when the code equals the stored preference, so picking the current language
     * does not recreate the screen. Otherwise the new code is stored before Recreate is emitted.
     */
    fun setLanguage(languageCode: String) {
        if (languageCode != AppLanguage.getLanguagePreference(context)) {
            AppLanguage.setLanguage(context, languageCode)
            viewModelScope.launch {
                _events.emit(SettingsEvent.Recreate)
            }
        }
    }


    /**
     * Maps a tapped row to one event, and items without a branch fall into else and do nothing.
     * The whole mapping runs in one coroutine, so the cache size lookup can suspend.
     */
    fun onItemClick(item: SettingItem) {
        viewModelScope.launch {
            when (item) {
                SettingItem.LANGUAGE -> _events.emit(SettingsEvent.OpenLanguageSettings)

                // The share text is the share_content string, a newline, then the URL returned by
                // RemoteConfig for the given identifier.
                SettingItem.SHARE -> {
                    val shareUrl = RemoteConfig.getShareUrl("com.sneakergif.secretgallery")
                    val targetString = context.getString(R.string.share_content)
                    val targetText =
                        targetString + "\n" + shareUrl
                    _events.emit(SettingsEvent.ShareText(targetText))
                }

                SettingItem.PRIVACY_POLICY -> _events.emit(SettingsEvent.OpenWebPage(VaultApi.privacyPolicyUrl))
                SettingItem.NOT_LOST_HINT -> _events.emit(SettingsEvent.OpenWebPage(VaultApi.preventLostHintUrl))
                SettingItem.THIRD_PARTY_SHARING_INFO -> _events.emit(SettingsEvent.OpenWebPage(VaultApi.thirdPartySharingUrl))
                SettingItem.COLLECTED_PERSONAL_INFO -> _events.emit(SettingsEvent.OpenWebPage(VaultApi.collectedInfoUrl))
                SettingItem.HELP_FEEDBACK -> _events.emit(SettingsEvent.OpenHelpFeedback)
                // Only a logged-in user gets the DeleteAccount event; anyone else gets a message
                // asking them to log in first.
                SettingItem.DELETE_ACCOUNT -> {
                    if (!UserHelper.isLoggedIn(context)) {
                        val loginPlease = context.getString(R.string.please_login_first)
                        _events.emit(SettingsEvent.ShowMessage(loginPlease))
                    } else {
                        _events.emit(SettingsEvent.DeleteAccount)
                    }
                }

                // The size is read and formatted on the IO dispatcher, and only the formatted
                // string is sent. Nothing is cleared here; clearing happens in clearCache.
                SettingItem.CLEAR_CACHE -> {
                    val size = withContext(Dispatchers.IO) {
                        val cacheSize = CacheManager.getCacheSize(context)
                        SneakerUtils.formatFileSize(cacheSize)
                    }
                    _events.emit(SettingsEvent.ShowCacheSize(size))
                }

                SettingItem.THEME -> {
                    _events.emit(SettingsEvent.OpenThemeSettings)
                }

                SettingItem.LOGIN_REGISTER -> {
                    _events.emit(SettingsEvent.OpenLogin)
                }

                SettingItem.LOG_OUT -> {
                    _events.emit(SettingsEvent.LogOut)
                }

                SettingItem.RATE_US -> {
                    _events.emit(SettingsEvent.RateUs)
                }

                SettingItem.ABOUT_VERSION -> {
                    _events.emit(SettingsEvent.OpenAboutVersion)
                }

                // The page name is appended directly to ApiConstants.BASE_URL without adding a
                // separator.
                SettingItem.SDK_LIST -> {
                    val sdkListUrl = ApiConstants.BASE_URL + "sdk_list_vault.html"
                    _events.emit(SettingsEvent.OpenWebPage(sdkListUrl))
                }

                else -> {}
            }
        }
    }

    /**
     * The slider value is truncated toward zero, so 29.9 becomes 29, and the state is updated at
     * once. The value is then persisted under the matching key. Only the slideshow and lock items
     * have keys, so any other item changes nothing.
     */
    fun setIntervalValue(item: SettingItem, intervalValue: Float) {
        viewModelScope.launch {
            val intValueSec = intervalValue.toInt()
            when (item) {
                SettingItem.SLIDESHOW_INTERVAL -> _uiState.update {
                    it.copy(slideShowIntervalSeconds = intValueSec)
                }

                SettingItem.LOCK_APP_INTERVAL -> _uiState.update {
                    it.copy(lockAppIntervalSeconds = intValueSec)
                }

                else -> {}
            }

            val key: String? = when (item) {
                SettingItem.LOCK_APP_INTERVAL -> context.getString(R.string.lock_app_key)
                SettingItem.SLIDESHOW_INTERVAL -> context.getString(R.string.slide_playing_key)
                else -> null
            }

            if (key != null) {
                // For example, 20.5 becomes 20 and the state briefly shows 20. Then a toast
                // appears, and 60 is stored and put back into the state. A value of 45.0 is stored
                // as 45.
                if (item == SettingItem.LOCK_APP_INTERVAL) {
                    // Lock intervals below 30 seconds are rejected and stored as 60
                    if (intValueSec >= 30) {
                        PreferenceStore.getInstance().setInt(key, intValueSec)
                        _uiState.update { it.copy(lockAppIntervalSeconds = intValueSec) }
                    } else {
                        SneakerUtils.showToastResId(context, R.string.the_vaule_must_be_greater)
                        PreferenceStore.getInstance().setInt(key, 60)
                        _uiState.update { it.copy(lockAppIntervalSeconds = 60) }
                    }

                    // The monitor is given the value stored after the 30-second check.
                    val appMonitor = AppMonitor.getInstance(context)
                    // SneakerUtils converts the seconds to milliseconds. The call is skipped when
                    // getInstance returns null.
                    appMonitor?.setLockTimeout(SneakerUtils.secondsToMillis(_uiState.value.lockAppIntervalSeconds))
                } else {
                    // Slideshow values are stored truncated, with no range check.
                    PreferenceStore.getInstance().setInt(key, intValueSec)
                }
            }

        }
    }

    /**
     * Updates the matching boolean in the state, then stores it under the same key loadSettings
     * reads, so the value survives a restart. Items other than these four switch rows are ignored.
     */
    fun setSwitchValue(context: Context, item: SettingItem, isChecked: Boolean) {
        viewModelScope.launch {
            when (item) {
                SettingItem.SHOW_FILE_PATHS -> _uiState.update { it.copy(showFilePaths = isChecked) }
                SettingItem.USE_RANDOM_KEYBOARD -> _uiState.update { it.copy(useRandomKeyboard = isChecked) }
                SettingItem.ALWAYS_DELETE -> _uiState.update { it.copy(deletePermanently = isChecked) }
                SettingItem.PRECISE_MARKETING -> _uiState.update { it.copy(preciseMarketingOn = isChecked) }
                else -> {}
            }

            val key: String? = when (item) {
                SettingItem.SHOW_FILE_PATHS -> context.getString(R.string.whether_show_paths_key)
                SettingItem.USE_RANDOM_KEYBOARD -> context.getString(R.string.random_pattern_key)
                SettingItem.ALWAYS_DELETE -> context.getString(R.string.always_delete_key)
                SettingItem.PRECISE_MARKETING -> context.getString(R.string.target_marget_key)
                else -> null
            }

            if (key != null) {
                PreferenceStore.getInstance().setBoolean(key, isChecked)
            }
        }
    }


    /**
     * Recreate is emitted only when ThemeHelper.setThemeMode returns true for the given action id.
     */
    fun onActionClicked(actionId: Int) {
        if (ThemeHelper.setThemeMode(actionId)) {
            viewModelScope.launch {
                _events.emit(SettingsEvent.Recreate)
            }
        }
    }


    /**
     * Emits the same OpenLogin event as the login row in onItemClick.
     */
    fun emitAccountEvent() {
        viewModelScope.launch {
            _events.emit(SettingsEvent.OpenLogin)
        }
    }

    /**
     * Removes the listener registered in init, so its callback no longer reaches this cleared view
     * model.
     */
    override fun onCleared() {
        super.onCleared()
        UserHelper.removeUserInfoListener(userInfoListener)
    }
}
