package helper

import android.content.Context
import android.os.PowerManager
import com.callalin.application.SneakerApplication

/** Keeps the CPU awake while a backup is restored from a document (a partial wake lock). */
object RestoreWakeLock {
    // A restore that outlives this is left to the system.
    private const val TIMEOUT_MS = 60 * 60 * 1000L
    private var wakeLock: PowerManager.WakeLock? = null

    @JvmStatic
    @Synchronized
    fun acquire() {
        if (wakeLock?.isHeld == true) return
        val pm = SneakerApplication.getAppContext().getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sneaker:restore").apply {
            setReferenceCounted(false)
            acquire(TIMEOUT_MS)
        }
    }

    @JvmStatic
    @Synchronized
    fun release() {
        wakeLock?.let { if (it.isHeld) it.release() }
        wakeLock = null
    }
}
