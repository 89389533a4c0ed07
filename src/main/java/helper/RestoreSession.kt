package helper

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
}
