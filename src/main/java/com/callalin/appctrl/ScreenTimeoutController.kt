package com.callalin.appctrl

import android.content.Context

/**
 * The app-wide screen timeout a screen asks for while it is open (0: none asked for). One instance
 * for the process.
 */
class ScreenTimeoutController private constructor() {
    var timeout: Int = 0

    companion object {
        private val instance = ScreenTimeoutController()

        @JvmStatic
        fun getInstance(@Suppress("UNUSED_PARAMETER") context: Context): ScreenTimeoutController = instance
    }
}
