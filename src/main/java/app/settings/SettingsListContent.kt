package app.settings

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Casino
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.material.icons.filled.ColorLens
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Slideshow
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.zenvaro.terence.sneaker.R
import com.callalin.presentation.viewmodels.SettingsViewModel
import app.ui.state.SettingsItem

/**
 * Builds the general settings section from UiState, with slider and switch handling wired to the
 * view model.
 */
internal class SettingsListContent(
    private val context: Context,
    private val state: State<UiState>,
    private val viewModel: SettingsViewModel,
    private val selectedItem: MutableState<SettingsItem?>,
    private val sliderTitle: MutableState<Int>,
    private val sliderValue: MutableFloatState,
    private val sliderRange: MutableState<ClosedFloatingPointRange<Float>>,
    private val sliderLabel: MutableState<String>,
    private val showSlider: MutableState<Boolean>
) {
    /**
     * Reads several UiState fields, so a change to any of them rebuilds the list and reformats
     * every summary string.
     */
    @Composable
    fun buildItems(scope: LazyItemScope) {
        // Items with no type argument, such as clear cache, take SettingsItemConfig's default
        // type. Interval summaries embed the current seconds; a lockIntervalSeconds of 60 gives
        // the lock hint 60. The boolean map holds only the four SWITCH items. The float map holds
        // only the two SLIDER items, with Int seconds turned into Float, so 60 becomes 60.0f.
        SettingsSection(R.string.settings_general_title,
            listOf(
                SettingsItemConfig(
                    SettingsItem.LANGUAGE,
                    R.string.language, Icons.Default.Language
                ),
                SettingsItemConfig(
                    SettingsItem.THEME, R.string.change_theme,
                    Icons.Default.ColorLens
                ),
                SettingsItemConfig(
                    SettingsItem.SHOW_FILE_PATHS,
                    R.string.whether_show_paths_title,
                    Icons.Default.Visibility,
                    context.getString(R.string.whether_show_paths),
                    SettingsItemType.SWITCH
                ),
                SettingsItemConfig(
                    SettingsItem.USE_RANDOM_KEYBOARD,
                    R.string.random_key_board_title, Icons.Default.Casino,
                    context.getString(R.string.random_key_board_summer),
                    SettingsItemType.SWITCH
                ),
                SettingsItemConfig(
                    SettingsItem.ALWAYS_DELETE,
                    R.string.always_delete,
                    Icons.Default.Delete,
                    context.getString(R.string.always_delete_summary),
                    SettingsItemType.SWITCH
                ),
                SettingsItemConfig(
                    SettingsItem.PRECISE_MARKETING,
                    R.string.target_marget,
                    Icons.Default.Info,
                    context.getString(R.string.target_marget_hint),
                    SettingsItemType.SWITCH
                ),
                SettingsItemConfig(
                    SettingsItem.LOCK_APP_INTERVAL,
                    R.string.lock_app_title,
                    Icons.Default.Timer,
                    context.getString(R.string.lock_app_hint_seconds, state.value.lockIntervalSeconds),
                    SettingsItemType.SLIDER
                ),
                SettingsItemConfig(
                    SettingsItem.SLIDESHOW_INTERVAL,
                    R.string.slide_playing_title,
                    Icons.Default.Slideshow,
                    context.getString(
                        R.string.slide_playing_hint_seconds,
                        state.value.slideIntervalSeconds
                    ),
                    SettingsItemType.SLIDER
                ),
                SettingsItemConfig(
                    SettingsItem.CLEAR_CACHE,
                    R.string.clear_cache,
                    Icons.Default.CleaningServices,
                    context.getString(R.string.clear_cache_hint)
                )
            ),
            IntervalSliderChange(
                context, viewModel, selectedItem, sliderTitle, state,
                sliderValue, sliderRange, sliderLabel,
                showSlider
            ),
            mapOf(
                SettingsItem.SHOW_FILE_PATHS to state.value.showFilePaths,
                SettingsItem.USE_RANDOM_KEYBOARD to state.value.useRandomKeyboard,
                SettingsItem.ALWAYS_DELETE to state.value.alwaysDelete,
                SettingsItem.PRECISE_MARKETING to state.value.preciseMarketing
            ),
            mapOf(
                SettingsItem.LOCK_APP_INTERVAL to state.value.lockIntervalSeconds.toFloat(),
                SettingsItem.SLIDESHOW_INTERVAL to state.value.slideIntervalSeconds.toFloat()
            ),
            SettingToggleHandler(viewModel, context)
        )
    }
}
