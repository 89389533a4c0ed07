/*
 * Drives a function screen: it builds a fixed list of menu entries into a StateFlow, derives a
 * membership card from login and premium status, and turns item clicks into one-shot navigation
 * events. Construction registers premium and user listeners whose callbacks re-run the card
 * refresh with the application context, and onCleared removes the same listener instances. Callers
 * are expected to call start with a Context, which launches the list build and the card refresh as
 * two coroutines that write to the same state. The screen side collects events and performs the
 * actual navigation or dialogs.
 */
package com.callalin.presentation.viewmodels

import android.app.Application
import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.filled.AddAlert
import androidx.compose.material.icons.filled.Backup
import androidx.compose.material.icons.filled.DesktopWindows
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.QuestionAnswer
import androidx.compose.material.icons.filled.ScreenRotationAlt
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.helper.PremiumHelper
import app.helper.SneakerUtils
import app.helper.UserHelper
import model.FunctionUiState
import app.api.VaultApi
import com.zenvaro.terence.sneaker.R
import com.callalin.activities.backup.BackupAndRestoreActivity
import com.callalin.activities.disguise.ChangeIconActivity
import com.callalin.activities.found.FindBackImageActivity
import com.callalin.activities.lan.LanBrowseActivity
import com.callalin.activities.lock.LockSettingActivity
import com.callalin.activities.migrate.DeviceMigrateActivity
import com.callalin.application.SneakerApplication
import com.callalin.entity.FunctionItemInfo
import com.callalin.entity.response.PremiumUserInfo
import com.callalin.entity.response.UserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update

class FunctionViewModel : ViewModel() {

    /**
     * Every write goes through update with copy, so the list build and the card refresh each
     * change only their own fields and do not overwrite each other's results.
     */
    private val _state = MutableStateFlow(FunctionUiState())
    val state: StateFlow<FunctionUiState> = _state.asStateFlow()

    /**
     * BUFFERED capacity lets send return without waiting while the buffer has room, and events
     * sent before a collector starts wait in the buffer. receiveAsFlow hands each event to only
     * one collector, so a click is consumed once.
     */
    private val eventChannel = Channel<UiEvent>(Channel.BUFFERED)
    val events: Flow<UiEvent> = eventChannel.receiveAsFlow()

    /**
     * Listener callbacks carry no Context, so refreshes they trigger read helpers and resources
     * through this application instance.
     */
    private val application: Application = SneakerApplication.getInstance()

    /**
     * Kept as a field rather than a lambda passed inline so the identical instance can be handed
     * to removePremiumInfoListener in onCleared.
     */
    private val premiumListener = PremiumHelper.PremiumInfoListener { premiumUserInfo: PremiumUserInfo? ->
        onPremiumInfoChanged(premiumUserInfo)
    }

    private val userListener = UserHelper.UserInfoListener { userInfo ->
        onUserInfoChanged(userInfo)
    }

    /**
     * Property initializers above run first in declaration order, so both listener fields are
     * already set when they are registered here.
     */
    init {
        registerListeners()
    }

    /**
     * 根据用户登录、会员状态构建会员卡展示的业务状态。
     */
    private fun buildPremiumCardState(
        activity: Context,
        premiumUserInfo: PremiumUserInfo?,
        isLoggedIn: Boolean,
    ): PremiumCardState {
        // A logged-out user always gets the promotion card, whatever premiumUserInfo holds.
        if (!isLoggedIn) {
            return PremiumCardState(
                title = activity.getString(R.string.get_pro),
                subtitle = activity.getString(R.string.get_more_feaures),
                actionRes = R.string.view_now,
            )
        }

        val premiumInfo: PremiumUserInfo? = premiumUserInfo
        // Logged-in users fall into three cases: valid membership, expired membership, or neither,
        // and a null premiumUserInfo lands in the last case.
        return if (premiumInfo?.isStateValid() == true) {
            // Lifetime membership shows the never string as the subtitle instead of an expiry
            // date.
            val endTime = if (premiumInfo.isForever) {
                activity.getString(R.string.never)
            } else {
                activity.getString(R.string.expire_time, premiumInfo.endTime)
            }

            val statusTitle = if (premiumInfo.isForever) {
                activity.getString(
                    R.string.premium_status_format,
                    activity.getString(R.string.pro),
                    activity.getString(R.string.eternal),
                )
            } else if (premiumInfo.isFreeTrial) {
                activity.getString(R.string.free_trial)
            } else {
                // Lengths under a year show months and longer ones show whole years by integer
                // division: 6 gives 6 plus the month string, and 18 gives 18 / 12 = 1 plus the
                // year string, so the remaining 6 months are not shown.
                val monthOrYearText = if (premiumInfo.premiumMonth < 12) {
                    "${premiumInfo.premiumMonth}${activity.getString(R.string.month)}"
                } else {
                    "${premiumInfo.premiumMonth / 12}${activity.getString(R.string.year)}"
                }
                // Only the exact string SUPER selects the super_pro label, and any other level,
                // including null, shows the plain pro label.
                val levelText = if (premiumInfo.premiumLevel == "SUPER") {
                    activity.getString(R.string.super_pro)
                } else {
                    activity.getString(R.string.pro)
                }
                activity.getString(
                    R.string.premium_status_format,
                    levelText,
                    monthOrYearText,
                )
            }

            // Only this branch sets isPremium and the gold background, trophy and advanced
            // resources; the other branches leave them at PremiumCardState's defaults. A free
            // trial gets the get_now action, while a paid membership gets renew.
            PremiumCardState(
                isPremium = true,
                title = statusTitle,
                subtitle = endTime,
                actionRes = if (premiumInfo.isFreeTrial) {
                    R.string.get_now
                } else {
                    R.string.renew
                },
                bgRes = R.drawable.ic_bg_premium_gold,
                trophyRes = R.drawable.ic_trophy_gold,
                advancedRes = R.drawable.ic_premium_advanced,
            )
        } else if (premiumInfo?.isExpired() == true) {
            // Expired memberships keep the standard card look, pick the hint text by whether the
            // lapsed plan was a trial, and always offer renew.
            PremiumCardState(
                title = activity.getString(
                    if (premiumInfo.isFreeTrial) R.string.free_trial_expire_hint else R.string.your_premium_expired,
                ),
                subtitle = activity.getString(R.string.expire_time, premiumInfo.endTime),
                actionRes = R.string.renew,
            )
        } else {
            // Logged in without valid or expired info uses the same two strings as the logged-out
            // card, but with title and subtitle swapped.
            PremiumCardState(
                title = activity.getString(R.string.get_more_feaures),
                subtitle = activity.getString(R.string.get_pro),
                actionRes = R.string.view_now,
            )
        }
    }

    /**
     * Items come out in insertion order: nine feature entries share group 2 and two help entries
     * share group 3. Both help entries use the know_more title and differ only by action and hint
     * texts.
     */
    private fun buildFunctionList(context: Context): List<FunctionItemInfo> {
        val functionListItems = mutableListOf<FunctionItemInfo>()

        val exchangeGroupId = 2

        functionListItems.add(
            FunctionItemInfo(
                groupId = exchangeGroupId,
                action = FunctionAction.LockAction,
                leadingIcon = Icons.Filled.Lock,
                title = context.getString(R.string.setting_lock)
            )
        )

        functionListItems.add(
            FunctionItemInfo(
                groupId = exchangeGroupId,
                action = FunctionAction.HideAction,
                leadingIcon = Icons.Filled.VisibilityOff,
                title = context.getString(R.string.setting_hide)
            )
        )

        functionListItems.add(
            FunctionItemInfo(
                groupId = exchangeGroupId,
                action = FunctionAction.FindBackAction,
                leadingIcon = Icons.Filled.Search,
                title = context.getString(R.string.find_back_photo)
            )
        )

        functionListItems.add(
            FunctionItemInfo(
                groupId = exchangeGroupId,
                action = FunctionAction.BackupAction,
                leadingIcon = Icons.Filled.Backup,
                title = context.getString(R.string.backup_and_restore)
            )
        )

        functionListItems.add(
            FunctionItemInfo(
                groupId = exchangeGroupId,
                action = FunctionAction.LanBrowseAction,
                leadingIcon = Icons.Filled.DesktopWindows,
                title = context.getString(R.string.lan_browse_entry)
            )
        )

        functionListItems.add(
            FunctionItemInfo(
                groupId = exchangeGroupId,
                action = FunctionAction.MigrateAction,
                leadingIcon = Icons.Filled.PhoneAndroid,
                title = context.getString(R.string.device_migrate)
            )
        )

        functionListItems.add(
            FunctionItemInfo(
                groupId = exchangeGroupId,
                action = FunctionAction.FaceDownLockAction,
                leadingIcon = Icons.Filled.ScreenRotationAlt,
                title = context.getString(R.string.face_down_lock_title)
            )
        )

        functionListItems.add(
            FunctionItemInfo(
                groupId = exchangeGroupId,
                action = FunctionAction.BreakInAlertAction,
                leadingIcon = Icons.Filled.AddAlert,
                title = context.getString(R.string.break_in_alert_title)
            )
        )

        functionListItems.add(
            FunctionItemInfo(
                groupId = exchangeGroupId,
                action = FunctionAction.SettingsAction,
                leadingIcon = Icons.Filled.Settings,
                title = context.getString(R.string.settings)
            )
        )

        val helpGroupId = 3
        functionListItems.add(
            FunctionItemInfo(
                groupId = helpGroupId,
                action = FunctionAction.KnowMoreAction,
                leadingIcon = Icons.Filled.QuestionAnswer,
                title = context.getString(R.string.know_more),
                hintTitle = context.getString(R.string.contact_qq),
                hintDesc = context.getString(R.string.contact_us_if_neccesary)
            )
        )

        functionListItems.add(
            FunctionItemInfo(
                groupId = helpGroupId,
                action = FunctionAction.LostNoteAction,
                leadingIcon = Icons.AutoMirrored.Filled.HelpOutline,
                title = context.getString(R.string.know_more),
                hintTitle = context.getString(R.string.lost_note_title),
                hintDesc = context.getString(R.string.lost_note_sub_title)
            )
        )


        return functionListItems
    }

    /**
     * viewModelScope runs on the main dispatcher, so the list and its getString calls are built
     * there. If building throws, items keep their previous value and the exception message is
     * stored for the UI.
     */
    private fun loadFunctions(context: Context) {
        viewModelScope.launch {
            _state.update {
                it.copy(
                    isLoading = true,
                )
            }
            try {
                val functions = buildFunctionList(context)
                _state.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = null,
                        items = functions,
                    )
                }
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = e.message,
                    )
                }
            }
        }
    }

    /**
     * The passed info is not read here. The card is rebuilt from what PremiumHelper and UserHelper
     * report through refreshPremiumState.
     */
    private fun onPremiumInfoChanged(premiumUserInfo: PremiumUserInfo?) {
        SneakerUtils.logMessage("NewHomeActivity", "premiumInfoChanged")
        refreshPremiumState()
    }

    /**
     * 会员卡状态的加载和登录、会员信息变更都在这里统一处理。
     * 先在IO线程读取登录状态和会员信息，再更新UI状态。
     */
    private fun refreshPremiumState(activity: Context = application) {
        // The helper reads run on the IO dispatcher, and the card is built and published back on
        // the launching dispatcher after withContext returns.
        viewModelScope.launch {
            val loginState = withContext(Dispatchers.IO) {
                val isLoggedIn = UserHelper.isLoggedIn(activity)
                val premiumInfo = PremiumHelper.getPremiumInfo(activity)
                // The pair keeps the login flag in first and the premium info in second, which is
                // how the call below unpacks it.
                isLoggedIn to premiumInfo
            }
            val premiumCardState = buildPremiumCardState(
                activity = activity,
                premiumUserInfo = loginState.second,
                isLoggedIn = loginState.first,
            )
            // This also clears isLoading and any errorMessage left by loadFunctions. isPremium and
            // premiumCardPremium both follow premium validity.
            _state.update {
                it.copy(
                    isLoading = false,
                    errorMessage = null,
                    premiumTitle = premiumCardState.title,
                    premiumSubtitle = premiumCardState.subtitle,
                    premiumActionRes = premiumCardState.actionRes,
                    premiumBgRes = premiumCardState.bgRes,
                    isPremium = premiumCardState.isPremium,
                    premiumTrophyRes = premiumCardState.trophyRes,
                    premiumAdvancedRes = premiumCardState.advancedRes,
                    premiumCardPremium = premiumCardState.isPremium,
                )
            }
        }
    }

    private fun registerListeners() {
        PremiumHelper.addPremiumInfoListener(premiumListener)
        UserHelper.addUserInfoListener(userListener)
    }

    private fun onUserInfoChanged(info: UserInfo?) {
        SneakerUtils.logMessage("UserViewModel", "userInfoChanged")
        refreshPremiumState()
    }

    /**
     * Called from the main thread, loadFunctions' coroutine starts at once under viewModelScope's
     * immediate dispatcher and runs to the end without suspending, so the list is in state before
     * the card refresh begins.
     */
    fun start(
        context: Context,
    ) {
        loadFunctions(context)
        refreshPremiumState(context)
    }

    /**
     * Returns at once and ignores its argument, so it never sends an event.
     */
    fun onEvent(event: UiEvent.NavigateToActivity) {
        return
    }

    /**
     * Launched because channel send can suspend when the buffer is full. Six actions map to an
     * activity class, the rest map to dedicated events, and the lost-note entry carries
     * VaultApi.preventLostHintUrl.
     */
    fun onItemClick(item: FunctionItemInfo) {
        viewModelScope.launch {
            println("Clicked action: ${item.action}")
            val functionUiEvent: UiEvent? = when (item.action) {
                FunctionAction.LockAction -> {
                    UiEvent.NavigateToActivity(LockSettingActivity::class.java)
                }

                FunctionAction.HideAction -> {
                    UiEvent.NavigateToActivity(ChangeIconActivity::class.java)
                }

                FunctionAction.FindBackAction -> {
                    UiEvent.NavigateToActivity(FindBackImageActivity::class.java)
                }

                FunctionAction.BackupAction -> {
                    UiEvent.NavigateToActivity(BackupAndRestoreActivity::class.java)
                }

                FunctionAction.LanBrowseAction -> {
                    UiEvent.NavigateToActivity(LanBrowseActivity::class.java)
                }

                FunctionAction.MigrateAction -> {
                    UiEvent.NavigateToActivity(DeviceMigrateActivity::class.java)
                }

                is FunctionAction.FaceDownLockAction -> {
                    UiEvent.OpenFaceDownLock
                }

                is FunctionAction.BreakInAlertAction -> {
                    UiEvent.OpenBreakInAlert
                }

                FunctionAction.SettingsAction -> {
                    UiEvent.OpenSettings
                }

                FunctionAction.LostNoteAction -> {
                    UiEvent.ShowHint(VaultApi.preventLostHintUrl)
                }

                FunctionAction.KnowMoreAction -> {
                    UiEvent.OpenKnowMore
                }

                else -> {
                    null
                }
            }
            functionUiEvent?.let { event ->
                eventChannel.send(event)
            }
        }
    }

    /**
     * Only emits RefreshRequest through the channel and does not touch state, so something
     * collecting events has to do the refresh.
     */
    fun requestRefresh() {
        viewModelScope.launch {
            eventChannel.send(
                element = UiEvent.RefreshRequest
            )
        }
    }

    /**
     * Removing the same instances registered in init keeps the helpers from calling back into a
     * cleared ViewModel and its finished scope.
     */
    override fun onCleared() {
        super.onCleared()
        PremiumHelper.removePremiumInfoListener(premiumListener)
        UserHelper.removeUserInfoListener(userListener)
    }
}
