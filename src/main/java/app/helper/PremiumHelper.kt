/*
 * Keeps the signed-in user's premium record in a memory cache, backed by a JSON string in
 * PreferenceStore, and answers entitlement questions from it. fetchPremiumInfo pulls the record
 * from the server and hands it to savePremiumInfo, which updates the cache and storage and then
 * notifies registered listeners. The check methods combine the agreement flag, the feature flag
 * and UserHelper's login state before reading the record through getPremiumInfo.
 * showExpiryDialogIfNeeded throttles the expiry dialog with two preference entries, the last hint
 * time and a hint counter, and the dialog's buttons lead to the upgrade or cancel screens.
 */
package app.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.zenvaro.terence.sneaker.R
import com.callalin.activities.premium.CancelPremiumActivity
import com.callalin.activities.premium.UpgradeActivity
import com.callalin.application.SneakerApplication
import com.callalin.entity.request.ApiRequest
import com.callalin.entity.response.ApiResponse
import com.callalin.entity.response.PremiumUserInfo
import com.callalin.interfaces.ApiCallback
import app.api.ApiClient
import retrofit2.Call

/*
 * The class is to handle the premium business
 */
object PremiumHelper {

    // 内存缓存
    private var cachedPremiumInfo: PremiumUserInfo? = null

    /**
     * Callback for savePremiumInfo; it receives the new record, which may be null, synchronously
     * on the thread that saved it.
     */
    fun interface PremiumInfoListener {
        fun onPremiumInfoChanged(premiumUserInfo: PremiumUserInfo?)
    }

    /**
     * A set, so registering an equal listener twice keeps one entry, and the object keeps each
     * listener until it is removed.
     */
    private val listeners = mutableSetOf<PremiumInfoListener>()

    /**
     * Reads the current count through expireHintTimes and stores count plus one, so 2 becomes 3;
     * nothing in this object resets it.
     */
    private fun incrementExpireHintTimes() {
        val times = expireHintTimes
        PreferenceStore.getInstance().putInt("expire_hint_times", times + 1)
    }

    /**
     * Records the current time as the last hint moment, which isExpireHintDue compares against,
     * then bumps the counter; it is called just before each expiry dialog is shown.
     */
    private fun markExpireHintShown() {
        PreferenceStore.getInstance()
            .putLong("EXPIRE_HINT", System.currentTimeMillis())
        incrementExpireHintTimes()
    }

    /*
     * Get the expired hint show times
     */
    val expireHintTimes: Int
        get() = PreferenceStore.getInstance().getInt("expire_hint_times", 0)

    fun addPremiumInfoListener(premiumInfoListener: PremiumInfoListener) {
        listeners.add(premiumInfoListener)
    }

    fun removePremiumInfoListener(premiumInfoListener: PremiumInfoListener) {
        listeners.remove(premiumInfoListener)
    }

    /**
     * Calls listeners synchronously, in registration order, since mutableSetOf keeps insertion
     * order.
     */
    private fun notifyListeners(premiumUserInfo: PremiumUserInfo?) {
        for (listener in listeners) listener.onPremiumInfoChanged(premiumUserInfo)
    }

    /*
     * Get the premium user info from sharedPreference
     */
    fun getPremiumInfo(context: Context? = SneakerApplication.getAppContext()): PremiumUserInfo? {
        // 检查登录状态：未登录用户不读取 Premium 信息
        if (!UserHelper.isLoggedIn(context)) {
            // A logged-out user gets null even if a record is cached or stored, so every check
            // that reads through here treats logged-out as no premium.
            return null
        }

        // On a cache miss the stored JSON is parsed once and kept. The return inside run leaves
        // the whole function, so the line after run is reached only when the cache was already
        // set.
        cachedPremiumInfo
            ?: run {
                val userPremiumStr = PreferenceStore.getInstance()
                    .getString("premium_info")
                return if (!TextUtils.isEmpty(userPremiumStr)) {
                    cachedPremiumInfo =
                        Gson().fromJson(userPremiumStr, PremiumUserInfo::class.java)
                    cachedPremiumInfo
                } else {
                    null
                }
            }
        return cachedPremiumInfo!!
    }

    /**
     * With the feature flag on, a logged-out user is reported as not expired. With it off,
     * getPremiumInfo returns null for logged-out users, so the result is false as well.
     */
    fun isExpired(context: Context): Boolean {
        // 检查登录状态：开启功能开关时，未登录用户不应获取过期信息
        if (FeatureFlagHelper.isEnabled(context) && !UserHelper.isLoggedIn(context)) {
            return false
        }

        val premiumInfo: PremiumUserInfo? = getPremiumInfo(context)
        return premiumInfo != null && premiumInfo.isExpired
    }

    /**
     * Logged-out users count as free only while the feature flag is on; with it off,
     * getPremiumInfo returns null and the null-safe comparison yields false. A logged-in user is
     * free only if the stored record says isStateNone.
     */
    fun isFreeUser(context: Context): Boolean {
        return if (FeatureFlagHelper.isEnabled(context) && !UserHelper.isLoggedIn(context)) {
            true
        } else getPremiumInfo(context)?.isStateNone == true
    }

    @JvmStatic
    fun hasPremiumAccess(context: Context): Boolean {
        // No premium access is granted until the agreement has been accepted, regardless of any
        // stored record.
        if (!AgreementPrefs.hasAgreed(context)) {
            return false
        }

        if (FeatureFlagHelper.isEnabled(context)) {
            if (!UserHelper.isLoggedIn(context)) {
                return false
            }
        }


        // Either an active subscription or a running trial grants access; a missing record denies
        // it.
        val info = getPremiumInfo(context)
        return info != null && (info.isStateValid || info.isTrialValid)
    }

    @JvmStatic
    fun isSuperPremium(context: Context): Boolean {
        // Super level requires ordinary premium access first. The level string is then compared to
        // SUPER ignoring case, and any throw while reading it counts as not super.
        if (!hasPremiumAccess(context)) {
            return false
        }

        val info = getPremiumInfo(context) ?: return false

        return try {
            "SUPER".equals(info.getPremiumLevel(), ignoreCase = true)
        }catch (e: Throwable){
            false
        }
    }

    fun isSuperProValid(context: Context?): Boolean {
        if (!AgreementPrefs.hasAgreed(context)) {
            return false
        }

        // Here the login requirement is gated by SneakerUtils.hasStorageAccess rather than the
        // feature flag. Unlike hasPremiumAccess, a trial does not qualify; only a valid state plus
        // isSuperPro does.
        if (SneakerUtils.hasStorageAccess(context)) {
            if (!UserHelper.isLoggedIn(context)) {
                return false
            }
        }
        val premiumInfo: PremiumUserInfo? = getPremiumInfo(context)
        return premiumInfo != null && premiumInfo.isStateValid && premiumInfo.isSuperPro
    }

    // 距上次过期提示不超过两天
    private val isExpireHintDue: Boolean
        get() {
            // A missing timestamp reads as 0, which makes the difference huge, so a first hint is
            // never blocked. Example: a last hint 30 hours ago gives 108000000 ms, which is within
            // 172800000, so the property is true and showExpiryDialogIfNeeded returns early.
            val lastTime = PreferenceStore.getInstance()
                .getLong("EXPIRE_HINT", 0)
            return System.currentTimeMillis() - lastTime <= 172800000L
        }

    /**
     * The cache is set before persisting and notifying, so a listener that calls getPremiumInfo
     * from its callback already sees the new value.
     */
    fun savePremiumInfo(context: Context? = SneakerApplication.getAppContext(), userPremiumInfo: PremiumUserInfo?) {
        // 更新缓存
        cachedPremiumInfo = userPremiumInfo

        // A null record is also serialised and written, replacing the previously stored string.
        val userPremiumStr = Gson().toJson(userPremiumInfo)
        PreferenceStore.getInstance()
            .putString("premium_info", userPremiumStr)

        //Make sure immediately notify there is a change
        notifyListeners(userPremiumInfo)
    }

    /**
     * A stored flag, false by default, that stops showExpiryDialogIfNeeded while it is set.
     */
    fun hasRemovedPrivilege(context: Context?): Boolean {
        return PreferUtil.getBoolean2("has_removed_privilege", false, context)
    }

    fun setRemovedPrivilege(context: Context?, hasRemoved: Boolean) {
        PreferUtil.putBoolean2(
            "has_removed_privilege",
            hasRemoved,
            context
        )
    }

    /**
     * Positive button of the trial-expired dialog. It opens the upgrade page, preselecting super
     * pro when the record was super pro, then logs an analytics event.
     */
    private fun onTrialExpiredGetPro(
        activity: Activity,
        info: PremiumUserInfo,
        dialog: MaterialDialog,
        action: DialogAction
    ) {
        openUpgradePage(activity, info.isSuperPro)
        AnalyticsUtil.onEvent("premium_trial_expired_go", activity)
    }

    /**
     * Negative button of the trial-expired dialog; it opens CancelPremiumActivity on top of the
     * calling activity.
     */
    private fun onTrialExpiredCancel(
        activity: Activity,
        dialog: MaterialDialog,
        action: DialogAction
    ) {
        activity.startActivity(Intent(activity, CancelPremiumActivity::class.java))
    }

    /**
     * Renew button of the expired dialog: it uses the same upgrade-page preselection as the trial
     * case but logs a different event name.
     */
    private fun onExpiredRenew(
        activity: Activity,
        info: PremiumUserInfo,
        dialog: MaterialDialog,
        action: DialogAction
    ) {
        openUpgradePage(activity, info.isSuperPro)
        AnalyticsUtil.onEvent("premium_renew", activity)
    }

    private fun onExpiredCancel(
        activity: Activity,
        dialog: MaterialDialog,
        action: DialogAction
    ) {
        activity.startActivity(Intent(activity, CancelPremiumActivity::class.java))
    }

    /**
     * The gates run in order: no record, a hint inside the recent window, or a removed privilege
     * each end the call silently. A trial expiry is checked before a plain expiry and returns, so
     * at most one dialog is shown per call.
     */
    fun showExpiryDialogIfNeeded(activity: Activity) {
        val info = getPremiumInfo(activity) ?: return
        if (isExpireHintDue) {
            return
        }
        if (hasRemovedPrivilege(activity)) {
            return
        }

        // The hint time is recorded before the dialog opens, so a repeat call right after sees
        // isExpireHintDue as true and shows nothing.
        if (info.isTrialExpired) {
            markExpireHintShown()

            AnalyticsUtil.onEvent("premium_trial_expired", activity)
            SneakerUtils.showCustomDialog(
                activity,
                R.string.free_trial_expire_hint,
                R.string.pro_feature_tip,
                R.string.get_pro,
                R.color.colorPrimary,
                R.string.cancel,
                0,
                R.drawable.ic_pro_badge_big_white,
                { dialog, action -> onTrialExpiredGetPro(activity, info, dialog, action) },
                { dialog, action -> onTrialExpiredCancel(activity, dialog, action) }
            )
            return
        }

        //Is expired
        if (info.isExpired) {
            markExpireHintShown()

            AnalyticsUtil.onEvent("premium_expired", activity)
            SneakerUtils.showCustomDialog(
                activity,
                R.string.pro_expire_hint,
                R.string.pro_expire_tip,
                R.string.renew_pro,
                R.color.colorPrimary,
                R.string.cancel,
                0,
                R.drawable.ic_pro_badge_big_white,
                { dialog, action -> onExpiredRenew(activity, info, dialog, action) },
                { dialog, action -> onExpiredCancel(activity, dialog, action) }
            )
        }
    }

    /**
     * Fire-and-forget: the result arrives through the ApiCallback. Errors are only logged and
     * leave the cached and stored record untouched.
     */
    fun fetchPremiumInfo(context: Context?) {
        val apiRequest = ApiRequest()
        val updateRequest: Call<ApiResponse<PremiumUserInfo>> =
            ApiClient.getApiService().queryPremiumUserInfo(
                SneakerUtils.attachCommonParams(context, apiRequest)
            )
        updateRequest.enqueue(object : ApiCallback<ApiResponse<PremiumUserInfo>>() {
            override fun onError(code: Int, errorMesg: String) {
                SneakerUtils.logMessage("PremiumHelper", "errorMessage =$errorMesg")
            }

            override fun onSuccess(response: ApiResponse<PremiumUserInfo>?) {
                val userPremiumInfo: PremiumUserInfo? =
                    response?.data

                // A successful response without data saves null, which clears the cache and the
                // stored record and notifies listeners with null.
                savePremiumInfo(context, userPremiumInfo)
            }
        })
    }

    @JvmStatic
    fun openUpgradeFlow(context: Activity) {
        // Every path that goes on starts UpgradeActivity with no extras. A logged-in user with no
        // stored record returns without opening anything.
        if (!FeatureFlagHelper.isEnabled(context)) {
            // 功能关闭时，直接无条件跳转订阅页面，不走账户档案判等逻辑
            context.startActivity(Intent(context, UpgradeActivity::class.java))
            return
        }
        if (!UserHelper.isLoggedIn(context)) {
            // 功能开启 & 未登录：跳转订阅页面
            context.startActivity(Intent(context, UpgradeActivity::class.java))
            return
        }
        val info = getPremiumInfo(context) ?: return
        if (info.isStateValid) {
            // 已订阅状态：跳转订阅页面
            context.startActivity(Intent(context, UpgradeActivity::class.java))
        } else {
            // 功能开启 & 已登录 & 游客或未付费用户：购买流程
            context.startActivity(Intent(context, UpgradeActivity::class.java))
        }
    }

    /**
     * Start the Premium Activity
     * @param context
     */
    @JvmStatic
    fun openUpgradePage(context: Activity, selectSuperPro: Boolean) {
        // The choice travels to UpgradeActivity as the boolean extra extra_default_super_pro.
        SneakerUtils.logMessage("PremiumHelper", "goPremiumPage, selectSuperPro: $selectSuperPro")
        val intent = Intent(context, UpgradeActivity::class.java)
        intent.putExtra("extra_default_super_pro", selectSuperPro)

        context.startActivity(intent)
    }

    /**
     * Popup a hint for premium feature
     * @param context
     */
    fun showPremiumHint(context: Activity) {

        // The toast text depends on expiry; the upgrade page then always opens with super pro not
        // preselected.
        var promptMsg = R.string.pro_feature_hint
        if (isExpired(context) == true) {
            promptMsg = R.string.pro_expire_hint
        }
        SneakerUtils.showToastResId(context, promptMsg)
        openUpgradePage(context, false)
    }
}
