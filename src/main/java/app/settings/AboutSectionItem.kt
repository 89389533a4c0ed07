package app.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ListAlt
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.StarRate
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import android.content.Context

import com.zenvaro.terence.sneaker.R
import com.callalin.presentation.viewmodels.SettingsItem
import com.callalin.presentation.viewmodels.SettingsViewModel

/**
 * Builds the About rows in the settings list; the version row also shows text built from the
 * current versionName.
 */
class AboutSectionItem(
    private val context: Context,
    private val model: SettingsViewModel,
    private val state: State<SettingsUiState>
) {
    @Composable
    fun Item(scope: LazyItemScope) {
        // The version row's fourth argument is context.getString(R.string.now_version,
        // versionName), read from state.value during composition, so it refreshes when the state
        // changes. The two emptyMap() values and the no-op lambda are passed by position right
        // after the named onClick. Kotlin matches them to the parameter slots that follow onClick,
        // so reordering settingsSection's parameters would shift them onto other slots.
        settingsSection(
            title = R.string.settings_about,
            items =
                listOf(
                    UiEvent(
                        SettingsItem.HELP_FEEDBACK,
                        R.string.help_feedback,
                        Icons.AutoMirrored.Outlined.HelpOutline
                    ),
                    UiEvent(
                        SettingsItem.SHARE,
                        R.string.invite_friends,
                        Icons.Default.Share
                    ),
                    UiEvent(
                        SettingsItem.COLLECTED_PERSONAL_INFO,
                        R.string.collected_personal_info,
                        Icons.Default.Description
                    ),
                    UiEvent(
                        SettingsItem.THIRD_PARTY_SHARING_INFO,
                        R.string.third_party_sharing_info,
                        Icons.Default.Description
                    ),
                    UiEvent(
                        SettingsItem.PRIVACY_POLICY,
                        R.string.privacy_policy,
                        Icons.Default.Description
                    ),
                    UiEvent(
                        SettingsItem.RATE_US,
                        R.string.comment_us,
                        Icons.Default.StarRate
                    ),
                    UiEvent(
                        SettingsItem.SDK_LIST,
                        R.string.sdk_list,
                        Icons.AutoMirrored.Filled.ListAlt
                    ),
                    UiEvent(
                        SettingsItem.ABOUT_VERSION,
                        R.string.about_version,
                        Icons.Default.Info,
                        context.getString(R.string.now_version, state.value.versionName())
                    )
                ),
            onClick = model::onSettingItemClick,
            emptyMap(),
            emptyMap(),
            { _, _ -> },
        )
    }
}
