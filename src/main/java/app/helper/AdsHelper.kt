package app.helper

import android.app.Activity

/** Toasts that carry an ad. The ad SDK stand-in never fills, so the message shows as a plain toast. */
object AdsHelper {
    @JvmStatic
    fun showToast(activity: Activity, message: String) {
        SneakerUtils.showToast(activity, message)
    }
}
