/*
 * Builds the settings screen from SettingsViewModel: a top bar, an account card and three sections
 * of rows, plus dialogs for language, theme and interval sliders. Row clicks go to the view model,
 * which answers on eventFlow with SettingsEvent values, and onSettingsEvent turns each into a
 * dialog flag, a toast, a share or web action, or a started Activity. The slider dialog reads
 * remembered states that GeneralSection fills before it raises showSlider, and its confirm sends
 * the value back through setIntervalValue. Account deletion goes through an activity-result
 * launcher whose RESULT_OK pops this screen.
 */
package app.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.callalin.activities.login.LoginDialog
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ListAlt
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.filled.Casino
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.material.icons.filled.ColorLens
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Slideshow
import androidx.compose.material.icons.filled.StarRate
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import app.helper.AppLanguage
import app.helper.FeedbackHelper
import app.helper.RateDialogHelper
import app.helper.SneakerUtils
import app.helper.ThemeHelper
import app.helper.UserHelper
import app.ui.state.SettingItem
import app.ui.state.SettingsUiState
import com.callalin.activities.setting.AboutAppActivity
import com.callalin.activities.user.UserDeleteActivity
import com.callalin.presentation.viewmodels.SettingsEvent
import com.callalin.presentation.viewmodels.SettingsViewModel
import com.zenvaro.terence.sneaker.R
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel

/**
 * Picks the trailing part of a row in SettingsSection: SWITCH draws a Switch from switchValues,
 * SLIDER draws its seconds from sliderValues, and DEFAULT draws nothing.
 */
enum class SettingsItemType { DEFAULT, SWITCH, SLIDER }

/**
 * The summary is optional, and the type falls back to DEFAULT when omitted.
 */
data class SettingsItemConfig(
    val item: SettingItem,
    val titleResId: Int,
    val icon: ImageVector,
    val summary: String? = null,
    val type: SettingsItemType = SettingsItemType.DEFAULT
)

/** The screen of route `settings_detail`: account card, general settings, account security, about. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(navController: NavController, viewModel: SettingsViewModel = koinViewModel()) {
    val context = LocalContext.current
    /**
     * collectAsState keeps collecting for as long as the composition lives, regardless of
     * lifecycle. The State object, not its value, is handed to GeneralSection, so its reads happen
     * there.
     */
    val state = viewModel.state.collectAsState()
    val scope = rememberCoroutineScope()
    val showLanguageDialog = remember { mutableStateOf(false) }
    val showThemeDialog = remember { mutableStateOf(false) }
    /**
     * Records which interval row opened the slider. The confirm button sends the value to this
     * item and does nothing while it is null.
     */
    val selectedItem = remember { mutableStateOf<SettingItem?>(null) }
    /**
     * Holds a string resource id for the slider dialog's title. It is only read while showSlider
     * is true, after GeneralSection has set it.
     */
    val sliderTitle = remember { mutableStateOf(0) }
    /**
     * Shared by the dialog's label, its Slider and the confirm button, so all three show and send
     * one value.
     */
    val sliderValue = remember { mutableFloatStateOf(0f) }
    /**
     * The 0f..1f start value is replaced with 30f..300f or 1f..10f before the dialog opens.
     */
    val sliderRange = remember { mutableStateOf(0f..1f) }
    /**
     * Holds a format string with one integer slot, taken from R.string.seconds_format and filled
     * with the slider's current value.
     */
    val sliderLabel = remember { mutableStateOf("") }
    /**
     * GeneralSection raises this last; confirm, cancel and outside taps lower it.
     */
    val showSlider = remember { mutableStateOf(false) }
    // Deletion runs through the launcher so its result comes back to the owner of the launcher.
    val deleteLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Any other result, such as RESULT_CANCELED when the user backs out, leaves this screen in
        // place.
        if (it.resultCode == Activity.RESULT_OK) navController.popBackStack()
    }

    /**
     * Keyed on the view model, so refresh and collection start once per instance. refresh is
     * called before collect begins, and collect runs until the flow ends or this effect leaves the
     * composition.
     */
    LaunchedEffect(viewModel) {
        viewModel.refresh(context)
        // Every event is passed along with the same dialog flags, launcher and NavController
        // created above.
        viewModel.eventFlow.collect { event ->
            onSettingsEvent(event, context, showLanguageDialog, showThemeDialog, viewModel, deleteLauncher, navController)
        }
    }

    /**
     * The Scaffold's padding is applied to the list, so its first row starts below the TopAppBar.
     */
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.settings)) },
                navigationIcon = {
                    // Pops one back-stack entry; popBackStack's Boolean result is dropped.
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.action_back))
                    }
                }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The card gets the state value read at composition, while the lambda reads
            // state.value again at tap time, so the login check uses the state current at the tap.
            item {
                // Account clicks go to sign-in only while nobody is logged in.
                AccountSection(state.value) { if (!state.value.isLoggedIn) viewModel.emitAccountEvent() }
            }
            // The remembered slider states are passed in so GeneralSection can fill them, and the
            // State object is passed rather than its value.
            item {
                GeneralSection(
                    context, state, viewModel, selectedItem, sliderTitle, sliderValue, sliderRange, sliderLabel, showSlider
                )
            }
            item {
                // listOfNotNull drops the null branch, so a logged-out user sees only the delete row.
                SettingsSection(
                    title = R.string.settings_account_security,
                    items = listOfNotNull(
                        if (state.value.isLoggedIn) {
                            // LOG_OUT is listed only for a logged-in user, and its tap reaches
                            // onItemClick like every row in this section.
                            SettingsItemConfig(SettingItem.LOG_OUT, R.string.log_out, Icons.AutoMirrored.Filled.Logout)
                        } else {
                            null
                        },
                        SettingsItemConfig(SettingItem.DELETE_ACCOUNT, R.string.delete_account, Icons.Default.DeleteForever)
                    ),
                    onClick = viewModel::onItemClick
                )
            }
            item {
                // The version row's summary is built from versionName, read from state.value during
                // composition, so it refreshes when the state changes.
                SettingsSection(
                    title = R.string.settings_about,
                    items = listOf(
                        SettingsItemConfig(SettingItem.HELP_FEEDBACK, R.string.help_feedback, Icons.AutoMirrored.Outlined.HelpOutline),
                        SettingsItemConfig(SettingItem.SHARE, R.string.invite_friends, Icons.Default.Share),
                        SettingsItemConfig(SettingItem.COLLECTED_PERSONAL_INFO, R.string.collected_personal_info, Icons.Default.Description),
                        SettingsItemConfig(SettingItem.THIRD_PARTY_SHARING_INFO, R.string.third_party_sharing_info, Icons.Default.Description),
                        SettingsItemConfig(SettingItem.PRIVACY_POLICY, R.string.privacy_policy, Icons.Default.Description),
                        SettingsItemConfig(SettingItem.RATE_US, R.string.comment_us, Icons.Default.StarRate),
                        SettingsItemConfig(SettingItem.SDK_LIST, R.string.sdk_list, Icons.AutoMirrored.Filled.ListAlt),
                        SettingsItemConfig(
                            SettingItem.ABOUT_VERSION,
                            R.string.about_version,
                            Icons.Default.Info,
                            context.getString(R.string.now_version, state.value.versionName)
                        )
                    ),
                    onClick = viewModel::onItemClick
                )
            }
        }
    }

    /**
     * The current language is read from AppLanguage each time this runs. indexOf returns -1 when
     * the stored preference is not in the supported list, and then no option is marked.
     */
    if (showLanguageDialog.value) {
        val current = AppLanguage.getLanguagePreference(context)
        OptionsDialog(
            title = R.string.language,
            options = AppLanguage.getSupportedLanguages().map { AppLanguage.getLanguageDisplayName(context, it) },
            selected = AppLanguage.getSupportedLanguages().indexOf(current),
            onDismiss = { showLanguageDialog.value = false }
        ) { index ->
            showLanguageDialog.value = false
            // The index maps back into getSupportedLanguages, the same list the labels were built
            // from, so both calls must return the same order for the chosen label to match the
            // language set.
            viewModel.setLanguage(AppLanguage.getSupportedLanguages()[index])
        }
    }

    /**
     * A theme choice is applied in a coroutine, while a language choice calls setLanguage
     * directly.
     */
    if (showThemeDialog.value) {
        // indexOfFirst gives -1 when ThemeHelper reports a mode other than the three listed, so
        // the dialog opens with nothing marked.
        OptionsDialog(
            title = R.string.change_theme,
            options = themeModes.map { context.getString(it.second) },
            selected = themeModes.indexOfFirst { it.first == ThemeHelper.getThemeMode() },
            onDismiss = { showThemeDialog.value = false }
        ) { index ->
            // The view model applies the chosen theme before the theme dialog is hidden.
            scope.launch {
                // Runs in the scope from rememberCoroutineScope, which is cancelled when this
                // screen leaves the composition.
                viewModel.onActionClicked(themeModes[index].first)
                showThemeDialog.value = false
            }
        }
    }

    /**
     * Unlike OptionsDialog, this dialog has a confirm button, so an interval is stored only when
     * confirm is tapped. Cancel and outside taps leave the stored interval as it was.
     */
    if (showSlider.value) {
        AlertDialog(
            onDismissRequest = { showSlider.value = false },
            title = { Text(stringResource(sliderTitle.value)) },
            text = {
                Column {
                    // The float is truncated, not rounded, so 45.8 shows as 45. String.format uses
                    // the default locale for the digits.
                    Text(String.format(sliderLabel.value, sliderValue.floatValue.toInt()))
                    // Writes each value it receives into the state, replacing the previous one.
                    Slider(
                        value = sliderValue.floatValue,
                        onValueChange = { sliderValue.floatValue = it },
                        valueRange = sliderRange.value
                    )
                }
            },
            confirmButton = {
                // Reads floatValue when clicked, not when built, so the latest value is set.
                TextButton(onClick = {
                    showSlider.value = false
                    selectedItem.value?.let { viewModel.setIntervalValue(it, sliderValue.floatValue) }
                }) { Text(stringResource(R.string.confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { showSlider.value = false }) { Text(stringResource(R.string.cancel)) }
            }
        )
    }
}

/** The theme dialog's choices: the night mode ThemeHelper stores, and its label. */
private val themeModes = listOf(
    AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM to R.string.follow_system,
    AppCompatDelegate.MODE_NIGHT_NO to R.string.theme_light,
    AppCompatDelegate.MODE_NIGHT_YES to R.string.theme_dark
)

/**
 * Builds the general settings section from the state, with slider and switch handling wired to the
 * view model. Reads several state fields, so a change to any of them rebuilds the list and
 * reformats every summary string.
 */
@Composable
private fun GeneralSection(
    context: Context,
    state: State<SettingsUiState>,
    viewModel: SettingsViewModel,
    selectedItem: MutableState<SettingItem?>,
    sliderTitle: MutableState<Int>,
    sliderValue: MutableFloatState,
    sliderRange: MutableState<ClosedFloatingPointRange<Float>>,
    sliderLabel: MutableState<String>,
    showSlider: MutableState<Boolean>
) {
    // Items with no type argument, such as clear cache, take SettingsItemConfig's default
    // type. Interval summaries embed the current seconds; a lockAppIntervalSeconds of 60 gives
    // the lock hint 60. The boolean map holds only the four SWITCH items. The float map holds
    // only the two SLIDER items, with Int seconds turned into Float, so 60 becomes 60.0f.
    SettingsSection(R.string.settings_general_title,
        listOf(
            SettingsItemConfig(
                SettingItem.LANGUAGE,
                R.string.language, Icons.Default.Language
            ),
            SettingsItemConfig(
                SettingItem.THEME, R.string.change_theme,
                Icons.Default.ColorLens
            ),
            SettingsItemConfig(
                SettingItem.SHOW_FILE_PATHS,
                R.string.whether_show_paths_title,
                Icons.Default.Visibility,
                context.getString(R.string.whether_show_paths),
                SettingsItemType.SWITCH
            ),
            SettingsItemConfig(
                SettingItem.USE_RANDOM_KEYBOARD,
                R.string.random_key_board_title, Icons.Default.Casino,
                context.getString(R.string.random_key_board_summer),
                SettingsItemType.SWITCH
            ),
            SettingsItemConfig(
                SettingItem.ALWAYS_DELETE,
                R.string.always_delete,
                Icons.Default.Delete,
                context.getString(R.string.always_delete_summary),
                SettingsItemType.SWITCH
            ),
            SettingsItemConfig(
                SettingItem.PRECISE_MARKETING,
                R.string.target_marget,
                Icons.Default.Info,
                context.getString(R.string.target_marget_hint),
                SettingsItemType.SWITCH
            ),
            SettingsItemConfig(
                SettingItem.LOCK_APP_INTERVAL,
                R.string.lock_app_title,
                Icons.Default.Timer,
                context.getString(R.string.lock_app_hint_seconds, state.value.lockAppIntervalSeconds),
                SettingsItemType.SLIDER
            ),
            SettingsItemConfig(
                SettingItem.SLIDESHOW_INTERVAL,
                R.string.slide_playing_title,
                Icons.Default.Slideshow,
                context.getString(
                    R.string.slide_playing_hint_seconds,
                    state.value.slideShowIntervalSeconds
                ),
                SettingsItemType.SLIDER
            ),
            SettingsItemConfig(
                SettingItem.CLEAR_CACHE,
                R.string.clear_cache,
                Icons.Default.CleaningServices,
                context.getString(R.string.clear_cache_hint)
            )
        ),
        { item ->
            // Interval items open the slider, preset from the state; every other item goes to
            // the view model.
            if (item == SettingItem.LOCK_APP_INTERVAL || item == SettingItem.SLIDESHOW_INTERVAL) {
                // Saved before the dialog opens so its confirm knows which interval to store.
                selectedItem.value = item
                when (item) {
                    SettingItem.LOCK_APP_INTERVAL -> {
                        sliderTitle.value = R.string.lock_app_title
                        // For example, a stored 45 seconds becomes 45.0f, which also places the
                        // slider thumb.
                        sliderValue.floatValue = state.value.lockAppIntervalSeconds.toFloat()
                        // Range is 30 to 300 seconds. The current value is copied without
                        // clamping, so a stored 10 still shows as 10.
                        sliderRange.value = 30f..300f
                        // Both intervals share this label, so the two dialogs differ only in
                        // title, value and range.
                        sliderLabel.value = context.getString(R.string.seconds_format)
                    }
                    // The else branch below is never reached, since the enclosing if lets in only
                    // these two items.
                    SettingItem.SLIDESHOW_INTERVAL -> {
                        sliderTitle.value = R.string.slide_playing_title
                        // A stored 5 becomes 5.0f and sits inside the 1f..10f range.
                        sliderValue.floatValue = state.value.slideShowIntervalSeconds.toFloat()
                        // Slideshow uses 1 to 10 seconds, also unclamped.
                        sliderRange.value = 1f..10f
                        sliderLabel.value = context.getString(R.string.seconds_format)
                    }
                    else -> Unit
                }
                // Set last, after title, value, range and label, so the slider opens with all of
                // them already filled.
                showSlider.value = true
            } else {
                // This covers LANGUAGE, THEME and CLEAR_CACHE. It also covers taps on a switch row
                // outside its Switch, which reach onItemClick rather than the switch handler.
                viewModel.onItemClick(item)
            }
        },
        mapOf(
            SettingItem.SHOW_FILE_PATHS to state.value.showFilePaths,
            SettingItem.USE_RANDOM_KEYBOARD to state.value.useRandomKeyboard,
            SettingItem.ALWAYS_DELETE to state.value.deletePermanently,
            SettingItem.PRECISE_MARKETING to state.value.preciseMarketingOn
        ),
        mapOf(
            SettingItem.LOCK_APP_INTERVAL to state.value.lockAppIntervalSeconds.toFloat(),
            SettingItem.SLIDESHOW_INTERVAL to state.value.slideShowIntervalSeconds.toFloat()
        ),
        // Forwards every switch change with the context; no item is filtered here.
        { item, value -> viewModel.setSwitchValue(context, item, value) }
    )
}

/** The account card: avatar, name and id; a tap signs in when nobody is logged in. */
@Composable
private fun AccountSection(state: SettingsUiState, onAccountClick: () -> Unit) {
    // The whole card is clickable; whether a tap does anything is decided by the caller's lambda.
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).clickable(onClick = onAccountClick)) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // avatarResId is used as a painter resource, so it must name a drawable of this app.
            Image(
                painterResource(state.avatarResId),
                contentDescription = null,
                modifier = Modifier.size(56.dp).clip(CircleShape)
            )
            Spacer(Modifier.width(16.dp))
            Column {
                Text(state.userName, style = MaterialTheme.typography.titleMedium)
                // The id line is left out when userId is null, while the name line is always
                // drawn.
                state.userId?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            }
        }
    }
}

/** A titled card of rows; a SWITCH row shows its switch, a SLIDER row its seconds. */
@Composable
private fun SettingsSection(
    @StringRes title: Int,
    items: List<SettingsItemConfig>,
    onClick: (SettingItem) -> Unit,
    switchValues: Map<SettingItem, Boolean> = emptyMap(),
    sliderValues: Map<SettingItem, Float> = emptyMap(),
    onSwitchChange: (SettingItem, Boolean) -> Unit = { _, _ -> }
) {
    // The title sits above the card in the primary color, and the rows share one card in list
    // order.
    Column(Modifier.padding(horizontal = 16.dp)) {
        Text(
            stringResource(title),
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.padding(vertical = 8.dp)
        )
        Card(Modifier.fillMaxWidth()) {
            // Each row is tagged with its enum name, for example LOG_OUT, and a tap anywhere on
            // the row calls onClick with that item.
            items.forEach { config ->
                Row(
                    Modifier.fillMaxWidth().testTag(config.item.name).clickable { onClick(config.item) }.padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(config.icon, contentDescription = null)
                    Spacer(Modifier.width(16.dp))
                    // The text column takes the row's spare width, pushing the switch or seconds
                    // to the end.
                    Column(Modifier.weight(1f)) {
                        Text(stringResource(config.titleResId), style = MaterialTheme.typography.bodyLarge)
                        // Rows without a summary, such as LANGUAGE and THEME, show only the title.
                        config.summary?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    }
                    when (config.type) {
                        // An item missing from switchValues shows unchecked, so with the default
                        // empty map every switch is off. Toggling calls onSwitchChange, which is
                        // separate from the row's onClick.
                        SettingsItemType.SWITCH -> Switch(
                            checked = switchValues[config.item] ?: false,
                            onCheckedChange = { onSwitchChange(config.item, it) }
                        )
                        // The seconds shown come from sliderValues, so they change only after the
                        // view model stores a new interval, not while the dialog's slider moves. A
                        // missing key shows nothing, and 60.0f is shown through seconds_format
                        // with 60.
                        SettingsItemType.SLIDER -> sliderValues[config.item]?.let {
                            Text(String.format(stringResource(R.string.seconds_format), it.toInt()))
                        }
                        SettingsItemType.DEFAULT -> Unit
                    }
                }
            }
        }
    }
}

/** A list of choices with the current one marked; each row passes its own index. */
@Composable
private fun OptionsDialog(
    @StringRes title: Int,
    options: List<String>,
    selected: Int,
    onDismiss: () -> Unit,
    onSelect: (Int) -> Unit
) {
    // The dialog has no confirm for the choice itself. Tapping an option calls onSelect, while the
    // single Cancel button and outside taps call onDismiss. Hiding the dialog is up to the caller
    // in both paths.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(title)) },
        text = {
            Column {
                // The index is the option's position in options, which the caller maps back to its
                // own list.
                options.forEachIndexed { index, label ->
                    Row(
                        Modifier.fillMaxWidth().clickable { onSelect(index) }.padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Both the radio button and the row call onSelect, so a tap on either
                        // gives one call with the same index. A selected value of -1 marks no row.
                        RadioButton(selected = index == selected, onClick = { onSelect(index) })
                        Text(label)
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
        }
    )
}

/**
 * Turns each settings event into UI work. Events that need an Activity or FragmentActivity are
 * skipped without error when the context is neither.
 */
private fun onSettingsEvent(
    event: SettingsEvent,
    context: Context,
    showLanguageDialog: MutableState<Boolean>,
    showThemeDialog: MutableState<Boolean>,
    viewModel: SettingsViewModel,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    controller: NavController
) {
    // Runs inside the LaunchedEffect's collect, so events are handled in order, one at a time.
    when (event) {
        // These two only flip flags; SettingsScreen reads them during composition and shows the
        // matching dialog.
        SettingsEvent.OpenLanguageSettings -> showLanguageDialog.value = true
        SettingsEvent.OpenThemeSettings -> showThemeDialog.value = true
        is SettingsEvent.ShareText -> SneakerUtils.shareText(context as? Activity, "", event.text)
        is SettingsEvent.OpenWebPage -> SneakerUtils.openWebPage(context, event.url)
        // As with ShareText, a context that is not an Activity is passed to the helper as null.
        SettingsEvent.OpenHelpFeedback -> FeedbackHelper.openFeedback(context as? Activity)
        is SettingsEvent.ShowMessage -> SneakerUtils.showToast(context, event.message)
        // Recreating rebuilds the Activity, so anything held only in this composition is lost.
        SettingsEvent.Recreate -> (context as? Activity)?.recreate()
        // The bare return leaves the handler, so the rate dialog is silently dropped when the
        // context is not a FragmentActivity.
        SettingsEvent.RateUs -> RateDialogHelper.showRateDialog(context as? FragmentActivity ?: return)
        // Uses the same bare-return pattern as RateUs, so AboutAppActivity starts only from a
        // FragmentActivity context.
        SettingsEvent.OpenAboutVersion -> {
            val activity = context as? FragmentActivity ?: return
            activity.startActivity(Intent(activity, AboutAppActivity::class.java))
        }
        // This is the only Activity start here that uses the context as given, with no cast.
        SettingsEvent.OpenLogin -> context.startActivity(Intent(context, LoginDialog::class.java))

        is SettingsEvent.ShowCacheSize -> {
            // Cache is cleared only from the dialog's confirm callback; the message shows
            // event.size.
            val activity = context as? Activity ?: return
            SneakerUtils.showInfoDialog(activity,
                activity.getString(R.string.hint),
                activity.getString(R.string.clear_cache_msg, event.size)
            ) { _, _ -> viewModel.clearCache() }
        }

        // Confirming starts UserDeleteActivity through the launcher from SettingsScreen, so a
        // RESULT_OK from it pops this screen. Backing out of the warning launches nothing.
        SettingsEvent.DeleteAccount -> {
            // Without an Activity the warning dialog cannot be shown, so the event is dropped.
            val activity = context as? Activity ?: return
            SneakerUtils.showInfoDialog(activity, activity.getString(R.string.hint),
                activity.getString(R.string.delete_warning_info)
            ) { _, _ -> launcher.launch(Intent(context, UserDeleteActivity::class.java)) }
        }

        // No launcher is involved here; the confirm callback itself calls UserHelper.logout with
        // the Activity.
        SettingsEvent.LogOut -> {
            val activity = context as? Activity ?: return
            SneakerUtils.showInfoDialog(activity, activity.getString(R.string.hint),
                activity.getString(R.string.sure_logout)
            ) { _, _ ->
                UserHelper.logout(activity)
                // Runs after logout, so the back stack is popped only once the user is logged
                // out.
                controller.popBackStack()
            }
        }
    }
}
