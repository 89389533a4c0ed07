/*
 * Each object asks the screen to do one thing, such as recreate itself, log out or open the
 * language or theme settings. The four data classes carry the text to share, the page url, a
 * message or the cache size to show.
 */
package com.callalin.presentation.viewmodels

/** One-off events from SettingsViewModel to the settings screen. */
sealed class SettingsEvent {
    data object Recreate : SettingsEvent()
    data object OpenLanguageSettings : SettingsEvent()
    data object OpenThemeSettings : SettingsEvent()
    data class ShareText(val text: String) : SettingsEvent()
    data class OpenWebPage(val url: String) : SettingsEvent()
    data object OpenHelpFeedback : SettingsEvent()
    data class ShowMessage(val message: String) : SettingsEvent()
    data object DeleteAccount : SettingsEvent()
    data class ShowCacheSize(val size: String) : SettingsEvent()
    data object OpenLogin : SettingsEvent()
    data object LogOut : SettingsEvent()
    data object RateUs : SettingsEvent()
    data object OpenAboutVersion : SettingsEvent()
}
