package helper

import android.content.Context
import androidx.work.ListenableWorker
import app.helper.SneakerUtils

/**
 * The app-wide "a restore is running" state. The restore workers open and close the session around
 * the work and also clear [isRestoring] on each of their exits.
 */
object RestoreSession {
    @Volatile
    @JvmStatic
    var isRestoring: Boolean = false

    @JvmStatic
    fun begin() {
        isRestoring = true
    }

    @JvmStatic
    fun end() {
        isRestoring = false
    }

    /**
     * A restore worker's exit that fails for good: the error goes out as COMMON_ERROR, the flag is
     * cleared and the work fails.
     */
    fun fail(context: Context, errorData: Map<String, String>): ListenableWorker.Result {
        SneakerUtils.sendBroadcastWithExtras(context, "com.callalin_gif.secret_gallery.COMMON_ERROR", errorData)
        isRestoring = false
        return ListenableWorker.Result.failure()
    }
}
