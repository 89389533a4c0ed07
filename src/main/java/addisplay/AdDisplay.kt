package addisplay

import android.app.Activity
import android.view.ViewGroup

/** An ad the splash can show; the listener says when to go on to the app. */
interface AdDisplay {
    fun show(activity: Activity, container: ViewGroup, listener: AdListener)

    interface AdListener {
        fun onGoHome()

        fun onError()

        fun onAdClick()

        fun onShow()
    }
}
