package app.helper

import android.content.Context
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
            return PreferenceStore.getInstance().getBoolean("onboarding_completed", false)
        }
        // Users who launched before without the flag count as having completed onboarding
        val isNew = isFirstLaunch()
        if (!isNew) {
            markOnboardingCompleted()
        }
        return !isNew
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
}
