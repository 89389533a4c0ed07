package app.helper

import android.content.Context
import cloud.CloudAuthChecker
import com.callalin.lock.app.AppLockManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object OnboardingManager {

    fun isFirstLaunch(): Boolean {
        val launchTimes = PreferenceStore.getInstance().getInt("launch_times", 0)
        return launchTimes == 0
    }
    
    fun shouldShowOnboarding(): Boolean {
        if (PreferenceStore.getInstance().prefs.contains("onboarding_completed")) {
            return !PreferenceStore.getInstance().getBoolean("onboarding_completed", false)
        }
        // Users who launched before without the flag count as having completed onboarding
        val isNew = isFirstLaunch()
        if (!isNew) {
            markOnboardingCompleted()
        }
        return isNew
    }
    
    fun recordLaunch(context: Context) {
        CoroutineScope(Dispatchers.Default).launch {
            val currentLaunchTimes = PreferenceStore.getInstance().getInt("launch_times", 0)
            val newLaunchTimes = currentLaunchTimes + 1
            PreferenceStore.getInstance().putInt("launch_times", newLaunchTimes)
        }
    }

    fun getLaunchCount(): Int {
        return PreferenceStore.getInstance().getInt("launch_times", 0)
    }

    fun markOnboardingCompleted() {
        PreferenceStore.getInstance().putBoolean("onboarding_completed", true)
    }

    /** The hint that files are kept only on this device, shown until the user has seen it. */
    fun shouldShowLocalStorageHint(): Boolean =
        !PreferenceStore.getInstance().getBoolean("local_storage_hint_shown", false)

    fun markLocalStorageHintShown(context: Context) {
        PreferenceStore.getInstance().putBoolean("local_storage_hint_shown", true)
    }

    /**
     * The prompt to turn on cloud sync is shown only when it isn't disabled, both premium checks
     * pass and no cloud auth is required.
     */
    fun shouldPromptEnableSync(context: Context): Boolean {
        val hasDisabledSyncPrompt = PreferenceStore.getInstance()
            .getBoolean("disable_enable_sync_prompt", false)
        val hasPremium = PremiumHelper.hasPremiumAccess(context)
        val isSuperPremium = PremiumHelper.isSuperPremium(context)
        return !hasDisabledSyncPrompt && hasPremium && isSuperPremium && !CloudAuthChecker.isAuthRequired(context)
    }

    fun disableSyncPrompt() {
        PreferenceStore.getInstance().putBoolean("disable_enable_sync_prompt", true)
    }

    fun shouldPromptBiometrics(context: Context): Boolean =
        !PreferenceStore.getInstance().getBoolean("disable_biometric_prompt", false) &&
            !AppLockManager.isBiometricLockEnabled()

    fun disableBiometricPrompt() {
        PreferenceStore.getInstance().putBoolean("disable_biometric_prompt", true)
    }
}
