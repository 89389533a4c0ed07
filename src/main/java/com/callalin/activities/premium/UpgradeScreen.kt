/*
 * Draws the premium upgrade screen in Jetpack Compose. It collects the plan list, the selected
 * plan, user info, purchase UI state and the cloud-backup flag from UpgradeViewModel, then shows
 * either a success view or a paywall. For non-premium users a sticky bottom bar lists plans,
 * toggles cloud backup and starts checkout. A logged-out user is sent to a login activity first,
 * and a stored callback then opens the pay-type picker, whose result goes with the selected plan
 * to viewModel.purchase. Private extension helpers build localized duration and price labels from
 * premiumType, premiumMonth and the price fields, treating discountPrice as hundredths of the
 * currency unit.
 */
package com.callalin.activities.premium

import android.app.Activity
import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowInsetsControllerCompat
import com.zenvaro.terence.sneaker.R
import com.callalin.activities.login.LoginDialog
import com.callalin.activities.pay.SelectPayTypeActivity
import com.callalin.entity.PremiumTypeInfo
import com.callalin.entity.response.PremiumUserInfo
import app.api.VaultApi
import app.helper.AnalyticsUtil
import app.helper.PreferenceStore
import helper.PriceFormatter
import app.helper.SneakerUtils
import app.helper.ThemeHelper
import app.helper.UserHelper
import org.koin.androidx.compose.koinViewModel
import widget.LoadingIndicator

/**
 * Used for both the CloudBackupToggle text inset and the PlanCard horizontal padding, so the
 * toggle text starts at the same x as the content of each card.
 */
private val horizontalPadding: Dp = 14.dp

/**
 * Sets both the outer box and the ring drawn by PlanRadio, so the ring fills its slot exactly.
 */
private val radioSize: Dp = 22.dp

/**
 * Gap between the PlanRadio ring and the plan text column in PlanCard.
 */
private val radioStartPadding: Dp = 12.dp

// Storage size counted in 2 MiB units
private fun Long.toMegabyteString(): String {
    // Integer division truncates, so 4194304 gives "2", 3000000 gives "1", and any value below
    // 2097152, including 0, gives "0".
    return (this / 2097152L).toString()
}

/**
 * True for the trial type, or when freeTrialPeriod is non-null and non-empty. A plan of any other
 * type can therefore still count as having a trial.
 */
private fun PremiumTypeInfo.isTrialAvailable(): Boolean {
    return premiumType == 3 || !freeTrialPeriod.isNullOrEmpty()
}

@Composable
private fun PremiumTypeInfo.oneTimePrice(discountPriceStr: String): String {
    // Plans of one month or less, including zero or negative months, return the price unchanged.
    // This also keeps the division below from dividing by zero.
    if (premiumMonth <= 1) return discountPriceStr
    val context = LocalContext.current
    // Per-month figure computed in Double so cents are not lost before formatting, e.g.
    // discountPrice 5994 over 6 months gives 5994 / 6 / 100 = 9.99 in the plan's currency.
    val monthlyPrice = PriceFormatter.formatPrice(context, currencyType, discountPrice.toDouble() / premiumMonth / 100.0)
    return "$discountPriceStr · $monthlyPrice/${stringResource(R.string.month)}"
}

@Composable
private fun paywallTitle(isProUser: Boolean, isPro: Boolean, hasTrial: Boolean): String {
    // The first argument is whether the user already holds a valid premium, the second is the plus
    // tier, the third is trial availability. Premium users get a thank-you line per tier. Others
    // get a headline per tier that depends on the trial flag, e.g. not premium, plus plan with a
    // trial gives premium_title.
    return when {
        isProUser -> if (isPro) stringResource(R.string.thanks_using_premium_plus) else stringResource(R.string.thanks_using_premium)
        isPro -> if (hasTrial) stringResource(R.string.premium_title) else stringResource(R.string.premium_title_no_freetrial)
        else -> if (hasTrial) stringResource(R.string.premium_title2) else stringResource(R.string.premium_title_no_freetrial2)
    }
}

@Composable
private fun periodDuration(months: Int): String {
    // Whole multiples of 12 are shown in years: 24 gives "2 <year>", 6 gives "6 <month>", and 0
    // gives "0 <month>" because the > 0 check excludes zero.
    val isYear = months > 0 && months % 12 == 0
    return if (isYear) {
        "${months / 12} ${stringResource(R.string.year)}"
    } else {
        "$months ${stringResource(R.string.month)}"
    }
}

// premiumType: 2 lifetime, 3 trial, 4 subscription, others one-time period
@Composable
private fun PremiumTypeInfo.planDurationLabel(): String {
    // For the trial type, premiumMonth is shown with the day unit, e.g. 7 gives "<free_trial> (7
    // <day>)".
    return when (premiumType) {
        2 -> stringResource(R.string.eternal)
        3 -> "${stringResource(R.string.free_trial)} ($premiumMonth ${stringResource(R.string.day)})"
        4 -> "${periodDuration(premiumMonth)} ${stringResource(R.string.subscription)}"
        else -> periodDuration(premiumMonth)
    }
}

@Composable
private fun PremiumTypeInfo.planPriceLabel(): String {
    val context = LocalContext.current
    // A non-blank priceStr from the plan wins. Otherwise discountPrice is divided by 100 and
    // formatted in the plan's currency.
    val price = priceStr?.takeIf { it.isNotBlank() }
        ?: PriceFormatter.formatPrice(context, currencyType, discountPrice / 100.0)
    return when (premiumType) {
        2 -> price
        // A trial with discountPrice zero or below shows the free-trial text instead of a price.
        3 -> if (discountPrice <= 0) stringResource(R.string.free_trial) else price
        // Lifetime shows the bare price. Subscriptions and other periods get period and per-month
        // suffixes from subscriptionPrice and oneTimePrice.
        4 -> subscriptionPrice(price)
        else -> oneTimePrice(price)
    }
}

@Composable
private fun PremiumUserInfo.premiumTypeLabel(): String {
    // Same type mapping as planDurationLabel, but for the user's current plan and with no day
    // count on trials.
    return when (premiumType) {
        2 -> stringResource(R.string.eternal)
        3 -> stringResource(R.string.free_trial)
        4 -> "${periodDuration(premiumMonth)} ${stringResource(R.string.subscription)}"
        else -> periodDuration(premiumMonth)
    }
}

@Composable
private fun PremiumTypeInfo.subscriptionPrice(price: String): String {
    val context = LocalContext.current
    // Same yearly rule as periodDuration: 12 or 24 months count as yearly, 1 or 6 as monthly.
    val isYearly = premiumMonth > 0 && premiumMonth % 12 == 0
    val periodUnit = stringResource(if (isYearly) R.string.year else R.string.month)
    // A non-blank priceStrWithPeriod wins; otherwise the result is "price/unit".
    val priceWithPeriod = priceStrWithPeriod?.takeIf { it.isNotBlank() } ?: "$price/$periodUnit"
    val trialPeriod = freeTrialPeriod
    // A non-empty trial period takes precedence over both the yearly breakdown and
    // priceWithPeriod. The formatted text uses the plain price and unit and is trimmed of
    // surrounding whitespace.
    if (!trialPeriod.isNullOrEmpty()) {
        return stringResource(R.string.trial_then_price, trialPeriod, price, periodUnit).trim()
    }
    if (isYearly) {
        // Yearly breakdown, e.g. discountPrice 4788 over 12 months gives 3.99 per month, appended
        // after the yearly price.
        val monthlyPrice = PriceFormatter.formatPrice(context, currencyType, discountPrice.toDouble() / premiumMonth / 100.0)
        return "$priceWithPeriod · $monthlyPrice/${stringResource(R.string.month)}"
    }
    return priceWithPeriod
}

/**
 * onNavigateBack is wired to the close button. onPurchaseSuccess runs from the success view's
 * button and from system back once a purchase has completed. isYearlyInitial makes the first plan
 * flagged isSuper the selection once plans arrive, and is also passed to viewModel.onPageOpened.
 */
@Composable
fun UpgradeScreen(
    modifier: Modifier = Modifier,
    viewModel: UpgradeViewModel = koinViewModel(),
    onNavigateBack: () -> Unit,
    onPurchaseSuccess: () -> Unit,
    @Suppress("UNUSED_PARAMETER") isCloudInitial: Boolean = false,
    isYearlyInitial: Boolean = false,
) {
    val context = LocalContext.current
    val view = LocalView.current
    val premiumTypeInfo by viewModel.selectedPremiumTypeInfo.collectAsState()
    val planList by viewModel.premiumTypeInfoList.collectAsState()
    val scrollState = rememberScrollState()
    val userInfo by viewModel.userInfo.collectAsState()
    // Action to run after login returns RESULT_OK. It is cleared on every login result, so a
    // later, unrelated login cannot replay it.
    var pendingCallback by remember { mutableStateOf<(() -> Unit)?>(null) }
    // Once true, the whole screen switches to PurchaseSuccessState and BackHandler becomes active.
    var isPurchaseSuccess by remember { mutableStateOf(false) }
    val purchaseState by viewModel.uiState.collectAsState()
    val cloudBackupEnabled by viewModel.cloudBackupEnabled.collectAsState()

    val loginLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Invoke before clearing; the stored callback launches payLauncher for the pay-type
            // picker.
            pendingCallback?.invoke()
            pendingCallback = null
            return@rememberLauncherForActivityResult
        }
        pendingCallback = null
        // On any non-OK login result the callback is dropped, and the user stays on the paywall
        // without reaching payment.
        SneakerUtils.logMessage("AlbumScreen", context.getString(R.string.media_selection_cancelled))
    }
    val payLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The picker reports the chosen pay type as a string extra. A missing or empty value
            // means no purchase is started.
            val payTypeString = result.data?.getStringExtra("pay_type_key")
            if (!payTypeString.isNullOrEmpty()) {
                // Uses whichever plan is selected when the result arrives. If no plan is selected,
                // nothing happens.
                premiumTypeInfo?.let { viewModel.purchase(it, payTypeString) }
            }
        }
    }

    val userInfoValue = userInfo
    // True only when userInfo is non-null and isStateValid is true, so user info that has not
    // loaded yet counts as not premium.
    val isPro = userInfoValue?.isStateValid == true
    val isDarkMode = ThemeHelper.isDarkTheme()
    val colorScheme = MaterialTheme.colorScheme

    // Keyed on view and dark mode. When the theme flips, onDispose first restores the captured
    // values and the effect then reapplies bar appearance for the new theme. Light-appearance bars
    // are set to !isDarkMode, and the values captured on entry are put back when the screen leaves
    // composition.
    DisposableEffect(view, isDarkMode) {
        // When the context is not an Activity there is no window to style, so the effect does
        // nothing and disposes with an empty block.
        val window = (context as? Activity)?.window ?: return@DisposableEffect onDispose {}
        val insetsController = WindowInsetsControllerCompat(window, view)
        val previousStatusLightMode = insetsController.isAppearanceLightStatusBars
        val previousNavLightMode = insetsController.isAppearanceLightNavigationBars
        insetsController.isAppearanceLightStatusBars = !isDarkMode
        insetsController.isAppearanceLightNavigationBars = !isDarkMode
        onDispose {
            insetsController.isAppearanceLightStatusBars = previousStatusLightMode
            insetsController.isAppearanceLightNavigationBars = previousNavLightMode
        }
    }
    // Reruns when the plan list changes. It selects the first isSuper plan only when it is not
    // already selected, which avoids repeated getPremiumTypeInfo calls for the same plan.
    LaunchedEffect(planList, isYearlyInitial) {
        if (planList.isNotEmpty() && isYearlyInitial) {
            val superPlan = planList.firstOrNull { it.isSuper }
            if (superPlan != null && premiumTypeInfo?.premiumTypeId != superPlan.premiumTypeId) {
                viewModel.getPremiumTypeInfo(superPlan)
            }
        }
    }
    // Runs once when the screen enters composition. isPro here is whatever userInfo holds at that
    // first composition.
    LaunchedEffect(Unit) {
        AnalyticsUtil.onEvent("premium_page", context)
        if (isPro) {
            PreferenceStore.getInstance().putBoolean("GO_PREMIUM", false)
        }
        viewModel.onPageOpened(isYearlyInitial)
    }
    // resetPurchaseState consumes the flag first. When the key then turns false the effect reruns,
    // but the check skips it, so the success steps run once per purchase.
    LaunchedEffect(purchaseState.isPurchased) {
        if (purchaseState.isPurchased) {
            viewModel.resetPurchaseState()
            PreferenceStore.getInstance().putBoolean("GO_PREMIUM", false)
            isPurchaseSuccess = true
        }
    }
    // Keyed on the message, so the toast appears only when the message changes, not on every
    // recomposition. A repeated identical message is not shown again.
    LaunchedEffect(purchaseState.message) {
        purchaseState.message?.let { message ->
            SneakerUtils.showToast(context, message)
        }
    }
    // Back is intercepted only after a successful purchase. Before that, back falls through to the
    // default handler.
    BackHandler(enabled = isPurchaseSuccess) {
        onPurchaseSuccess()
    }

    Box(modifier = modifier.fillMaxSize().background(color = colorScheme.background), contentAlignment = Alignment.TopStart) {
        if (isPurchaseSuccess) {
            PurchaseSuccessState(onContinue = onPurchaseSuccess)
        } else {
            Column(modifier = Modifier.fillMaxSize()) {
                if (purchaseState.isLoading) {
                    LoadingIndicator(isFullscreen = true)
                }
                Row(modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(end = 12.dp), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                    IconButton(onClick = onNavigateBack) {
                        Icon(imageVector = Icons.Rounded.Close, contentDescription = stringResource(R.string.cancel), modifier = Modifier.size(26.dp), tint = colorScheme.onSurfaceVariant)
                    }
                }
                // weight(1f) gives the scrolling content only the space left over by the close row
                // and the purchase bar, which keeps the bar pinned at the bottom.
                Column(
                    modifier = Modifier.weight(1f).verticalScroll(scrollState).padding(horizontal = 24.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Premium users take the tier from their account's isSuperPro. Others take it
                    // from the selected plan's isSuper, so the title changes as plans are picked.
                    val isPlusUser = if (isPro) userInfo?.isSuperPro == true else premiumTypeInfo?.isSuper == true
                    val hasTrial = premiumTypeInfo?.isTrialAvailable() == true
                    Text(
                        text = paywallTitle(isPro, isPlusUser, hasTrial),
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                        style = TextStyle(
                            color = colorScheme.onBackground,
                            fontSize = 28.sp,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center,
                            lineHeight = 34.sp,
                        ),
                    )
                    if (!isPro) {
                        Text(
                            text = stringResource(R.string.onboarding_photo_vault_subtitle),
                            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                            style = TextStyle(
                                fontSize = 15.sp,
                                color = colorScheme.onSurfaceVariant,
                                textAlign = TextAlign.Center,
                                lineHeight = 22.sp,
                            ),
                        )
                    }
                    if (isPro) {
                        userInfo?.let { info ->
                            Spacer(modifier = Modifier.height(20.dp))
                            PremiumInfoSection(
                                info = info,
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(28.dp))
                    PrivilegeList(isPro = isPro, userInfo = userInfo)
                    Spacer(modifier = Modifier.height(24.dp))
                }
                // The purchase bar appears only for non-premium users, and only after the plan
                // list is non-empty.
                if (!isPro && planList.isNotEmpty()) {
                    StickyPurchaseBar(
                        canPurchase = !purchaseState.isLoading,
                        plans = planList,
                        selected = premiumTypeInfo,
                        cloudBackup = cloudBackupEnabled,
                        onCloudChange = { viewModel.setCloudBackup(it) },
                        onPlanSelect = { viewModel.getPremiumTypeInfo(it) },
                        onContinue = UpgradeContinue@{
                            // Logged-out path: login is launched and the payment step is stored as
                            // pendingCallback. The login result arrives asynchronously, so the
                            // callback assigned after launch is in place when loginLauncher's
                            // result handler reads it.
                            if (!UserHelper.isLoggedIn()) {
                                loginLauncher.launch(Intent(context, LoginDialog::class.java).putExtra("return_to_parent", true))
                                // After login, continue to the payment type selection
                                pendingCallback = {
                                    payLauncher.launch(Intent(context, SelectPayTypeActivity::class.java))
                                }
                                return@UpgradeContinue
                            }
                            // The logged-in path needs a selected plan. The bar's button is
                            // already disabled when selected is null.
                            if (premiumTypeInfo != null) {
                                payLauncher.launch(Intent(context, SelectPayTypeActivity::class.java))
                            }
                        },
                    )
                }
            }
        }
    }
}

/**
 * The two weighted spacers split the free height, which centers the icon and texts vertically and
 * pushes the continue button to the bottom.
 */
@Composable
private fun PurchaseSuccessState(
    onContinue: () -> Unit,
) {
    val colorScheme = MaterialTheme.colorScheme
    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp).padding(bottom = 16.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
        Spacer(modifier = Modifier.weight(1f))
        Box(
            modifier = Modifier.size(110.dp).background(
                color = colorScheme.primaryContainer,
                shape = CircleShape,
            ),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Rounded.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(56.dp),
                tint = colorScheme.primary,
            )
        }
        Text(
            text = stringResource(R.string.payment_success_title),
            modifier = Modifier.padding(top = 24.dp),
            style = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold, color = colorScheme.onBackground, textAlign = TextAlign.Center, lineHeight = 30.sp),
        )
        Text(
            text = stringResource(R.string.payment_success_subtitle),
            modifier = Modifier.padding(start = 12.dp, top = 8.dp, end = 12.dp),
            style = TextStyle(fontSize = 15.sp, color = colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, lineHeight = 22.sp),
        )
        Spacer(modifier = Modifier.weight(1f))
        Button(
            onClick = onContinue,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = colorScheme.primary, contentColor = colorScheme.onPrimary),
        ) {
            Text(text = stringResource(R.string.continue_button), style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold, color = colorScheme.onPrimary))
        }
    }
}

@Composable
private fun PrivilegeList(isPro: Boolean, userInfo: PremiumUserInfo?) {
    // The cloud row shows only for premium users whose account is super pro. Storage is counted
    // only when isSuperProValid, otherwise 0.
    val showCloudSync = isPro && userInfo != null && userInfo.isSuperPro
    val storage = if (userInfo != null && userInfo.isSuperProValid) userInfo.storage else 0L
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        if (showCloudSync) {
            // Formatted size goes into the title, e.g. 10485760 bytes formatted by formatFileSize.
            // When super pro is not valid, an empty argument is passed instead.
            val storageText = if (userInfo != null && userInfo.isSuperProValid) SneakerUtils.formatFileSize(storage) else ""
            // The subtitle uses 2 MiB units, e.g. storage 10485760 gives "5". Both strings are
            // trimmed so an empty argument leaves no stray spaces.
            PrivilegeRow(
                title = stringResource(R.string.feature_cloud_sync, storageText).trim(),
                subtitle = stringResource(R.string.feature_cloud_sync_hint, storage.toMegabyteString()).trim(),
            )
        }
        PrivilegeRow(
            title = stringResource(R.string.feature_remove_ad),
            subtitle = stringResource(R.string.feature_remove_ad_hint),
        )
        PrivilegeRow(
            title = stringResource(R.string.break_in_alert_title),
            subtitle = stringResource(R.string.enable_break_in_alert_desc),
        )
        PrivilegeRow(
            title = stringResource(R.string.feature_decoy_mode),
            subtitle = stringResource(R.string.feature_decoy_mode_hint),
        )
        PrivilegeRow(
            title = stringResource(R.string.feature_album_lock),
            subtitle = stringResource(R.string.feature_album_lock_hint),
        )
        PrivilegeRow(
            title = stringResource(R.string.feature_random_keyboard),
            subtitle = stringResource(R.string.feature_random_keyboard_hint),
        )
    }
}

@Composable
private fun PrivilegeRow(title: String, subtitle: String) {
    val colorScheme = MaterialTheme.colorScheme
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 7.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(imageVector = Icons.Rounded.Check, contentDescription = null, modifier = Modifier.size(18.dp), tint = colorScheme.primary)
        Column(modifier = Modifier.padding(start = 12.dp).weight(1f)) {
            Text(
                text = title,
                style = TextStyle(color = colorScheme.onBackground, fontSize = 16.sp, fontWeight = FontWeight.Medium),
            )
            Text(
                text = subtitle,
                modifier = Modifier.padding(top = 2.dp),
                style = TextStyle(color = colorScheme.onSurfaceVariant, fontSize = 13.sp, lineHeight = 18.sp),
            )
        }
    }
}

/**
 * Stateless switch row: the caller owns checked and gets changes through onCheckedChange. The text
 * dims to 0.45 alpha while unchecked.
 */
@Composable
private fun CloudBackupToggle(
    title: String,
    subtitle: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    val colorScheme = MaterialTheme.colorScheme
    Row(modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        val alpha = if (checked) 1f else 0.45f
        // Starts at horizontalPadding so the toggle text lines up with the contents of the plan
        // cards below.
        Column(modifier = Modifier.weight(1f).padding(start = horizontalPadding)) {
            Text(
                text = title,
                style = TextStyle(color = colorScheme.onSurface.copy(alpha = alpha), fontSize = 16.sp, fontWeight = FontWeight.Medium),
            )
            Text(
                text = subtitle,
                modifier = Modifier.padding(top = 2.dp),
                style = TextStyle(color = colorScheme.onSurfaceVariant.copy(alpha = alpha), fontSize = 13.sp, lineHeight = 18.sp),
            )
        }
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.padding(start = 12.dp),
            colors = SwitchDefaults.colors(
                checkedThumbColor = colorScheme.onPrimary,
                checkedTrackColor = colorScheme.primary,
                uncheckedThumbColor = colorScheme.outline,
                uncheckedTrackColor = colorScheme.surfaceVariant,
                uncheckedBorderColor = colorScheme.outline,
            ),
        )
    }
}

/**
 * Shows the user's plan type and renewal date. isForever replaces the date with "never", and
 * isExpired colors the date with the error color and adds a right-aligned notice.
 */
@Composable
private fun PremiumInfoSection(
    info: PremiumUserInfo,
) {
    val colors = MaterialTheme.colorScheme

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = colors.surface,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            InfoLine(
                label = stringResource(R.string.premium_type_key),
                value = info.premiumTypeLabel(),
                valueColor = colors.onSurface,
            )
            InfoLine(
                label = stringResource(R.string.premium_renewal_date_key),
                value = if (info.isForever) stringResource(R.string.never) else info.endTime,
                valueColor = if (info.isExpired) colors.error else colors.onSurface,
            )
            if (info.isExpired) {
                Text(
                    text = stringResource(R.string.your_premium_expired),
                    modifier = Modifier.fillMaxWidth(),
                    style = TextStyle(color = colors.error, fontSize = 13.sp, textAlign = TextAlign.End),
                )
            }
        }
    }
}

/**
 * The weighted spacer pushes the value to the right edge. The value's start padding keeps it at
 * least 16dp from a long label.
 */
@Composable
private fun InfoLine(label: String, value: String, valueColor: Color) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = label,
            style = TextStyle(color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp),
        )
        Spacer(modifier = Modifier.weight(1f))
        Text(
            text = value,
            modifier = Modifier.padding(start = 16.dp),
            style = TextStyle(color = valueColor, fontSize = 14.sp, textAlign = TextAlign.End),
        )
    }
}

/**
 * Bottom sheet-style bar holding the cloud toggle, one PlanCard per plan and the continue button.
 * All state comes from parameters; it only reports plan picks, toggle changes and continue taps
 * back to the caller.
 */
@Composable
private fun StickyPurchaseBar(
    plans: List<PremiumTypeInfo>,
    selected: PremiumTypeInfo?,
    cloudBackup: Boolean,
    onCloudChange: (Boolean) -> Unit,
    onPlanSelect: (PremiumTypeInfo) -> Unit,
    onContinue: () -> Unit,
    canPurchase: Boolean,
) {
    val colorScheme = MaterialTheme.colorScheme
    val context = LocalContext.current
    val hasTrial = selected != null && selected.isTrialAvailable()
    // Storage counts only when backup is on and a plan is selected; otherwise it is 0, so the hint
    // would read "0".
    val checkedStorage = if (cloudBackup && selected != null) selected.storage else 0L
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
        color = colorScheme.surface,
        shadowElevation = 12.dp,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp, top = 16.dp, bottom = 12.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            // formatFileSize is used only when backup is on with a plan selected; otherwise the
            // title argument is empty.
            val storageText = if (cloudBackup && selected != null) SneakerUtils.formatFileSize(checkedStorage) else ""
            CloudBackupToggle(
                title = stringResource(R.string.feature_cloud_sync, storageText).trim(),
                subtitle = if (cloudBackup) {
                    // With backup on, the hint shows the selected plan's storage in 2 MiB units,
                    // e.g. 20971520 gives "10".
                    stringResource(R.string.feature_cloud_sync_hint, checkedStorage.toMegabyteString()).trim()
                } else {
                    // With backup off, a fixed string replaces the storage hint.
                    stringResource(R.string.pro_do_contain_upload)
                },
                checked = cloudBackup,
                onCheckedChange = onCloudChange,
            )
            plans.forEachIndexed { index, plan ->
                PlanCard(info = plan, isSelected = selected?.premiumTypeId == plan.premiumTypeId, showStorage = cloudBackup, onClick = { onPlanSelect(plan) })
                // The last card gets 20dp before the button; cards in between get 8dp.
                Spacer(modifier = Modifier.height(if (index == plans.lastIndex) 20.dp else 8.dp))
            }
            // Disabled while a purchase is loading or when no plan is selected.
            val isPurchaseEnabled = canPurchase && selected != null
            Button(
                onClick = onContinue,
                enabled = isPurchaseEnabled,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = colorScheme.primary,
                    contentColor = colorScheme.onPrimary,
                    disabledContainerColor = colorScheme.primary.copy(alpha = 0.4f),
                    disabledContentColor = colorScheme.onPrimary.copy(alpha = 0.7f),
                ),
            ) {
                Text(
                    text = if (hasTrial) stringResource(R.string.free_trial) else stringResource(R.string.continue_button),
                    style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold, color = colorScheme.onPrimary),
                )
            }
            Text(
                text = stringResource(R.string.user_charge_policy),
                modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 12.dp).clip(RoundedCornerShape(6.dp)).clickable {
                    SneakerUtils.openWebPage(context, VaultApi.purchaseAgreementUrl)
                }.padding(horizontal = 6.dp, vertical = 8.dp),
                style = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium, color = colorScheme.primary),
            )
        }
    }
}

/**
 * One selectable plan row: radio, duration label with optional storage and trial badges, and a
 * price line. Tapping anywhere on the card calls onClick.
 */
@Composable
private fun PlanCard(
    info: PremiumTypeInfo,
    isSelected: Boolean,
    showStorage: Boolean,
    onClick: () -> Unit,
) {
    val colorScheme = MaterialTheme.colorScheme
    val shape = RoundedCornerShape(16.dp)
    // An empty freeTrialPeriod is treated the same as null, so no trial badge appears.
    val trialPeriod = info.freeTrialPeriod?.takeIf { it.isNotEmpty() }
    // Clip comes before background and clickable so both follow the rounded shape. A 2dp primary
    // border marks the selected card; others get 1dp outlineVariant.
    Row(
        modifier = Modifier.fillMaxWidth()
            .clip(shape)
            .background(colorScheme.background)
            .border(
                BorderStroke(
                    if (isSelected) 2.dp else 1.dp,
                    if (isSelected) colorScheme.primary else colorScheme.outlineVariant,
                ),
                shape,
            )
            .clickable(onClick = onClick)
            .padding(horizontal = horizontalPadding, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PlanRadio(selected = isSelected)
        Column(modifier = Modifier.padding(start = radioStartPadding).weight(1f)) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = info.planDurationLabel(),
                    modifier = Modifier.weight(1f, fill = false),
                    style = TextStyle(color = colorScheme.onBackground, fontSize = 16.sp, fontWeight = FontWeight.Bold),
                )
                // The storage badge shows only when the cloud toggle is on and the plan has
                // positive storage.
                if (showStorage && info.storage > 0L) {
                    StorageBadge(SneakerUtils.formatFileSize(info.storage))
                }
                // Skipped for trial-type plans, whose duration label already names the free trial.
                // The weight lets a long period text shrink.
                if (trialPeriod != null && info.premiumType != 3) {
                    TrialBadge(trialPeriod, Modifier.weight(1f, fill = false))
                }
            }
            Spacer(modifier = Modifier.height(3.dp))
            Text(
                text = info.planPriceLabel(),
                style = TextStyle(color = colorScheme.onSurfaceVariant, fontSize = 13.sp, lineHeight = 18.sp),
            )
        }
    }
}

/**
 * Ring and optional inner dot are stacked in one centered box. The ring is thicker and
 * primary-colored when selected.
 */
@Composable
private fun PlanRadio(selected: Boolean) {
    val primary = MaterialTheme.colorScheme.primary
    val outline = MaterialTheme.colorScheme.outline
    Box(modifier = Modifier.size(radioSize), contentAlignment = Alignment.Center) {
        Box(
            modifier = Modifier.size(radioSize).border(
                width = if (selected) 2.dp else 1.5.dp,
                color = if (selected) primary else outline,
                shape = CircleShape,
            ),
        )
        if (selected) {
            Box(modifier = Modifier.size(12.dp).background(primary, CircleShape))
        }
    }
}

/**
 * Pill-shaped label; RoundedCornerShape(50) rounds each end by half the height.
 */
@Composable
private fun StorageBadge(text: String) {
    val colorScheme = MaterialTheme.colorScheme
    Text(
        text = text,
        modifier = Modifier.clip(RoundedCornerShape(50)).background(colorScheme.primaryContainer).padding(horizontal = 8.dp, vertical = 3.dp),
        style = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Bold, color = colorScheme.onPrimaryContainer),
    )
}

/**
 * Same pill style as StorageBadge, but it takes a modifier so PlanCard can give it a row weight.
 */
@Composable
private fun TrialBadge(text: String, modifier: Modifier = Modifier) {
    val colorScheme = MaterialTheme.colorScheme
    Text(
        text = text,
        modifier = modifier.clip(RoundedCornerShape(50)).background(colorScheme.primaryContainer).padding(horizontal = 8.dp, vertical = 3.dp),
        style = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Bold, color = colorScheme.onPrimaryContainer),
    )
}
