/*
 * Decides whether to show the five-star rating dialog from stored flags, the launch count and a
 * remotely configured interval, and shows it at most once per process.
 */
package app.helper

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.callalin.wiget.dialog.FiveStarRateDialog
import com.tencent.bugly.crashreport.CrashReport

object RateDialogHelper {

    /**
     * This flag lives only in memory, so it resets when the process restarts, while the stored
     * flags persist.
     */
    private var rateDialogShown = false

    fun shouldShowRateDialog(activity: FragmentActivity): Boolean {

        if (rateDialogShown) return false
        if (PreferenceStore.getInstance().getBoolean("if_rated", false) ||
            PreferenceStore.getInstance().getBoolean("do_not_show", false) ||
            PreferenceStore.getInstance().getBoolean("HAS_PROVIDED_FEEDBACK", false)) {
            return false
        }

        val openTimes = PreferenceStore.getInstance().getInt("launch_times", 0)
        val showBatch = RemoteConfig.getInt("com.sneakergif.secretgallery")
        // Example: with an interval of 5, launch counts 5, 10 and 15 show the dialog, while 4 and
        // 7 do not.
        if (openTimes >= showBatch && openTimes % showBatch == 0) {
            AnalyticsUtil.onEvent("show_rate", activity)
            return true
        }
        return false
    }

    @JvmStatic
    fun showRateDialog(activity: FragmentActivity) {
        try {

            // The flag is set before the dialog is shown, so it stays set even if showing throws.
            rateDialogShown = true


            FiveStarRateDialog().show(activity.supportFragmentManager, "FiveStarRateDialog")

        } catch (e: Exception) {
            e.printStackTrace()
            CrashReport.postCatchedException(e)
        }
    }

    fun markFeedbackProvided() {
        PreferenceStore.getInstance().putBoolean("HAS_PROVIDED_FEEDBACK", true)
        rateDialogShown = true
    }

    fun hasMultipleLaunches(context: Context): Boolean {
        return OnboardingManager.getLaunchCount() > 1
    }
}
