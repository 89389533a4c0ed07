/*
 * Enumerates settings entries as constants in declaration order. They run from language and theme,
 * through privacy, display and interval options, to account actions such as logging out.
 */
package app.ui.state;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SettingItem {
    LANGUAGE, THEME, NOT_LOST_HINT, HELP_FEEDBACK, SHARE, PRIVACY_POLICY, COLLECTED_PERSONAL_INFO, THIRD_PARTY_SHARING_INFO, DELETE_ACCOUNT,
    SHOW_FILE_PATHS, USE_RANDOM_KEYBOARD, ALWAYS_DELETE, PRECISE_MARKETING, LOCK_APP_INTERVAL, SLIDESHOW_INTERVAL, CLEAR_CACHE,
    RATE_US,SDK_LIST, ABOUT_VERSION, LOG_OUT, LOGIN_REGISTER;

    private static final EnumEntries<SettingItem> settingItems = EnumEntriesKt.enumEntries(SettingItem.values());
}
