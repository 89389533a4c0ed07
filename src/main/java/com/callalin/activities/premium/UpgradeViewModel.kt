/*
 * Drives the paywall through StateFlows that the screen collects: the plan list and selected plan,
 * the user's premium info, a purchase state and a cloud-backup toggle. onPageOpened fetches the
 * plans and then the user's info. purchase places an order, queries its state once, and on a paid
 * answer refreshes the user info before flagging success. Every request gets common params from
 * SneakerUtils and goes through safeApiCall, whose Result decides which state is set.
 */
package com.callalin.activities.premium

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ApiClient
import app.helper.PremiumHelper
import app.helper.SneakerUtils
import app.helper.UserHelper
import app.helper.safeApiCall
import com.callalin.application.SneakerApplication
import com.callalin.entity.PremiumTypeInfo
import com.callalin.entity.request.ApiRequest
import com.callalin.entity.request.PlaceOrderRequest
import com.callalin.entity.request.PremiumTypeRequest
import com.callalin.entity.request.QueryOrderStateRequest
import com.callalin.entity.response.PremiumUserInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** What the paywall shows of a purchase: waiting, done (only once the server says so) or a message. */
data class PurchaseState(
    val isLoading: Boolean = false,
    val isPurchased: Boolean = false,
    val message: String? = null,
)

/**
 * The paywall's state: the plans from the server, the one selected, the user's premium info, and
 * a purchase: the order is placed on the server and counts as bought only when the server reports
 * it paid; the premium info is then read again from the server.
 */
class UpgradeViewModel : ViewModel() {
    /**
     * These are getters rather than stored values, so each use asks SneakerApplication and
     * ApiClient afresh. The view model never holds a context or a service of its own.
     */
    private val context get() = SneakerApplication.getAppContext()
    private val api get() = ApiClient.getApiService()

    private val _selectedPremiumTypeInfo = MutableStateFlow<PremiumTypeInfo?>(null)
    val selectedPremiumTypeInfo: StateFlow<PremiumTypeInfo?> = _selectedPremiumTypeInfo.asStateFlow()

    private val _premiumTypeInfoList = MutableStateFlow<List<PremiumTypeInfo>>(emptyList())
    val premiumTypeInfoList: StateFlow<List<PremiumTypeInfo>> = _premiumTypeInfoList.asStateFlow()

    /**
     * Seeded synchronously from PremiumHelper's saved copy so the screen has something before the
     * network answers. It is exposed as nullable.
     */
    private val _userInfo = MutableStateFlow(PremiumHelper.getPremiumInfo(context))
    val userInfo: StateFlow<PremiumUserInfo?> = _userInfo.asStateFlow()

    private val _uiState = MutableStateFlow(PurchaseState())
    val uiState: StateFlow<PurchaseState> = _uiState.asStateFlow()

    /**
     * Within this class the toggle is only written by setCloudBackup and read through the exposed
     * flow.
     */
    private val _cloudBackupEnabled = MutableStateFlow(false)
    val cloudBackupEnabled: StateFlow<Boolean> = _cloudBackupEnabled.asStateFlow()

    /** Loads the plans and, when logged in, the user's premium info (a yearly entry's plan is picked by the screen). */
    fun onPageOpened(@Suppress("UNUSED_PARAMETER") isYearly: Boolean) {
        viewModelScope.launch {
            // The cast narrows attachCommonParams' return value back to the request type.
            val request = SneakerUtils.attachCommonParams(context, PremiumTypeRequest()) as PremiumTypeRequest
            safeApiCall { api.getPremiumTypes(request).execute() }
                .onSuccess { resp ->
                    val plans = resp?.premiumTypeList.orEmpty()
                    _premiumTypeInfoList.value = plans
                    // A plan chosen earlier, for example through getPremiumTypeInfo before the
                    // list arrived, is kept. Otherwise the first plan is selected, or null when
                    // the list is empty.
                    if (_selectedPremiumTypeInfo.value == null) _selectedPremiumTypeInfo.value = plans.firstOrNull()
                }
                .onFailure { e -> _uiState.update { it.copy(message = e.message) } }
            // This runs after the plan request whatever its outcome, since onFailure only records
            // the message and the coroutine continues.
            refreshUserInfo()
        }
    }

    /**
     * Only the selection changes; the plan list stays as loaded.
     */
    fun getPremiumTypeInfo(plan: PremiumTypeInfo) {
        _selectedPremiumTypeInfo.value = plan
    }

    fun setCloudBackup(enabled: Boolean) {
        _cloudBackupEnabled.value = enabled
    }

    fun purchase(plan: PremiumTypeInfo, payType: String) {
        // A second tap while a purchase is running is ignored. isLoading is set on the next line
        // before the coroutine starts, so two calls back to back on the main thread cannot both
        // pass.
        if (_uiState.value.isLoading) return
        // Replacing the whole state clears any earlier message or purchased flag.
        _uiState.value = PurchaseState(isLoading = true)
        viewModelScope.launch {
            val order = PlaceOrderRequest().apply {
                premiumTypeId = plan.premiumTypeId
                this.payType = payType
            }
            // The returned value is ignored here, so the params must land on the order object
            // itself.
            SneakerUtils.attachCommonParams(context, order)
            val placed = safeApiCall { api.placePremiumOrder(order).execute() }
            // A failed call and a successful reply without an orderId both end in the branch
            // below. The message comes only from the exception, so a successful reply with no id
            // leaves the message null.
            val orderId = placed.getOrNull()?.orderId
            if (orderId == null) {
                _uiState.value = PurchaseState(message = placed.exceptionOrNull()?.message)
                return@launch
            }
            val query = QueryOrderStateRequest().apply { this.orderId = orderId }
            SneakerUtils.attachCommonParams(context, query)
            val state = safeApiCall { api.queryPremiumOrderState(query).execute() }
            // The order state is asked once, right after placing the order. Only isPaid == true
            // counts, so false, null or a failed call all go to the message branch.
            if (state.getOrNull()?.isPaid == true) {
                // User info is refreshed before isPurchased is set, so a screen reacting to
                // success already sees the new premium info.
                refreshUserInfo()
                _uiState.value = PurchaseState(isPurchased = true)
            } else {
                // The exception's message takes precedence. With no exception, for example when
                // the server answered but isPaid was false, the payment_not_completed string is
                // shown.
                _uiState.value = PurchaseState(message = state.exceptionOrNull()?.message ?: context.getString(com.zenvaro.terence.sneaker.R.string.payment_not_completed))
            }
        }
    }

    /**
     * Lets the screen return to idle after it has shown a message or handled a success.
     */
    fun resetPurchaseState() {
        _uiState.value = PurchaseState()
    }

    private suspend fun refreshUserInfo() {
        // For a logged-out user nothing is fetched, and the stored info is left as it was.
        if (!UserHelper.isLoggedIn(context)) return
        val request = SneakerUtils.attachCommonParams(context, ApiRequest())
        // On success the info is saved through PremiumHelper first and then published. A failure
        // changes neither and is not reported to the UI.
        safeApiCall { api.queryPremiumUserInfo(request).execute() }.onSuccess { info ->
            PremiumHelper.savePremiumInfo(context, info)
            _userInfo.value = info
        }
    }
}
