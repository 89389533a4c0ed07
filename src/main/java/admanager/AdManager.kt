/*
 * Wraps the SDK splash ad as an AdDisplay and forwards each SplashAd callback to the matching
 * listener method, so the splash knows when to continue.
 */
package admanager

import adapi.SplashAd
import addisplay.AdDisplay
import ads.SplashAdAdapter
import android.app.Activity
import android.view.ViewGroup

/** Hands the splash its ad: the ad SDK's splash placement. */
object AdManager {
    /**
     * Each call builds a new adapter and wrapper, so the result is never null.
     */
    fun currentAd(): AdDisplay? = SplashAdDisplay(SplashAdAdapter())

    private class SplashAdDisplay(private val ad: SplashAd) : AdDisplay {
        override fun show(activity: Activity, container: ViewGroup, listener: AdDisplay.AdListener) {
            ad.show(activity, container, object : SplashAd.Callback {
                override fun onShow() = listener.onShow()

                override fun onAdClick() = listener.onAdClick()

                // Dismissal means moving on to the app. SplashAd.Callback has no error event, so
                // listener.onError is never called here.
                override fun onDismiss() = listener.onGoHome()
            })
        }
    }
}
