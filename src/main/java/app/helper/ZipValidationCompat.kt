/*
 * Calls the hidden ZipPathValidator.clearCallback by reflection on Android 14 and later, and only
 * logs a warning if the class or method can't be reached or invoked.
 */
package app.helper

import android.os.Build
import android.util.Log
import java.lang.reflect.Method

object ZipValidationCompat {
    @JvmStatic
    fun clearZipPathCallback() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return
        runCatching {
            val clazz = Class.forName("dalvik.system.ZipPathValidator")
            val method: Method = clazz.getDeclaredMethod("clearCallback")
            method.isAccessible = true
            method.invoke(null)
        }.onFailure { throwable ->
            Log.w("ZipValidationCompat", "Unable to clear ZipPathValidator", throwable)
        }
    }
}
