package app.helper

import android.content.Context
import android.util.Log
import com.tencent.bugly.crashreport.CrashReport

/** Reports caught exceptions to the crash reporter (Bugly) and the log. */
object ExceptionReporter {
    @JvmStatic
    fun reportException(throwable: Throwable) {
        Log.e("ExceptionReporter", "caught", throwable)
        CrashReport.postCatchedException(throwable)
    }

    /** Reports a caught exception with its tag and extras; the crash reporter gets it only when [sendToServer]. */
    @JvmStatic
    fun report(context: Context, throwable: Throwable, tag: String, extras: Map<String, String>, sendToServer: Boolean) {
        Log.e("ExceptionReporter", "$tag $extras (${context.packageName})", throwable)
        if (sendToServer) CrashReport.postCatchedException(throwable)
    }
}
