package app.helper

import android.util.Log
import com.tencent.bugly.crashreport.CrashReport

/** Reports caught exceptions to the crash reporter (Bugly) and the log. */
object ExceptionReporter {
    @JvmStatic
    fun reportException(throwable: Throwable) {
        Log.e("ExceptionReporter", "caught", throwable)
        CrashReport.postCatchedException(throwable)
    }
}
