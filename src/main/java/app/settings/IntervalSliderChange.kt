package app.settings

import android.content.Context
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.zenvaro.terence.sneaker.R
import com.callalin.presentation.viewmodels.SettingsViewModel
import app.ui.state.SettingsItem

/**
 * Interval items open the slider, preset from UiState; every other item goes to the view model.
 */
internal class IntervalSliderChange(
    private val context: Context,
    private val viewModel: SettingsViewModel,
    private val selectedItem: MutableState<SettingsItem?>,
    private val sliderTitle: MutableState<Int>,
    private val state: State<UiState>,
    private val sliderValue: MutableFloatState,
    private val sliderRange: MutableState<ClosedFloatingPointRange<Float>>,
    private val sliderLabel: MutableState<String>,
    private val showSlider: MutableState<Boolean>
) : (SettingsItem) -> Unit {
    override fun invoke(item: SettingsItem) {
        if (item == SettingsItem.LOCK_APP_INTERVAL || item == SettingsItem.SLIDESHOW_INTERVAL) {
            selectedItem.value = item
            when (item) {
                SettingsItem.LOCK_APP_INTERVAL -> {
                    sliderTitle.value = R.string.lock_app_title
                    sliderValue.floatValue = state.value.lockIntervalSeconds.toFloat()
                    // Range is 30 to 300 seconds. The current value is copied without clamping, so
                    // a stored 10 still shows as 10.
                    sliderRange.value = 30f..300f
                    sliderLabel.value = context.getString(R.string.seconds_format)
                }
                SettingsItem.SLIDESHOW_INTERVAL -> {
                    sliderTitle.value = R.string.slide_playing_title
                    sliderValue.floatValue = state.value.slideIntervalSeconds.toFloat()
                    // Slideshow uses 1 to 10 seconds, also unclamped.
                    sliderRange.value = 1f..10f
                    sliderLabel.value = context.getString(R.string.seconds_format)
                }
                else -> Unit
            }
            // Set last, after title, value, range and label, so the slider opens with all of them
            // already filled.
            showSlider.value = true
        } else {
            viewModel.onSettingItemClick(item)
        }
    }
}
