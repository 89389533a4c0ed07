package com.callalin.lock.app

import android.app.Activity
import android.content.Intent
import app.helper.PreferenceStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import java.security.MessageDigest

/**
 * The app lock: the PIN and the decoy PIN (kept as SHA-256 digests), and the mode the vault was
 * opened in. In decoy mode the data layer shows only what was made in decoy mode.
 */
object AppLockManager {
    private const val KEY_PIN = "app_lock_pin"
    private const val KEY_DECOY_PIN = "app_lock_decoy_pin"
    private const val KEY_BIOMETRIC = "app_lock_biometric"
    private const val DECOY_MODE = "decoy"

    val instance: AppLockManager get() = this

    private val lockConfig = MutableStateFlow(LockConfig.NORMAL)

    /** The mode stored with albums and files: null for the real vault, "decoy" for the decoy one. */
    fun currentMode(): String? = if (lockConfig.value == LockConfig.DECOY) DECOY_MODE else null

    fun lockConfigFlow(): StateFlow<LockConfig> = lockConfig.asStateFlow()

    fun lockStateFlow(): Flow<AppMode> =
        lockConfig.map { if (it == LockConfig.DECOY) AppMode.DECOY else AppMode.NORMAL }

    fun isLockRequired(): Boolean = stored(KEY_PIN).isNotEmpty()

    @Suppress("DEPRECATION")
    fun launchLockScreen(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(Intent(activity, LockScreenActivity::class.java), requestCode)
    }

    fun isCorrectPin(pin: String): Boolean = isLockRequired() && digest(pin) == stored(KEY_PIN)

    fun isDecoyEnabled(): Boolean = stored(KEY_DECOY_PIN).isNotEmpty()

    fun isDecoyPin(pin: String): Boolean = isDecoyEnabled() && digest(pin) == stored(KEY_DECOY_PIN)

    /** Called once the lock screen accepted a PIN. */
    fun enterMode(decoy: Boolean) {
        lockConfig.value = if (decoy) LockConfig.DECOY else LockConfig.NORMAL
    }

    /** Sets the app-lock PIN; null or empty clears it, and the decoy PIN with it. */
    fun setPin(pin: String?) {
        PreferenceStore.getInstance().putString(KEY_PIN, if (pin.isNullOrEmpty()) "" else digest(pin))
        if (pin.isNullOrEmpty()) setDecoyPin(null)
    }

    /** Sets the decoy PIN; null or empty clears it. */
    fun setDecoyPin(pin: String?) {
        PreferenceStore.getInstance().putString(KEY_DECOY_PIN, if (pin.isNullOrEmpty()) "" else digest(pin))
    }

    /** Whether the fingerprint may unlock the vault instead of the PIN. */
    fun isBiometricLockEnabled(): Boolean = PreferenceStore.getInstance().getBoolean(KEY_BIOMETRIC, false)

    fun setBiometricLockEnabled(enabled: Boolean) {
        PreferenceStore.getInstance().putBoolean(KEY_BIOMETRIC, enabled)
    }

    private fun stored(key: String): String = PreferenceStore.getInstance().getString(key, "") ?: ""

    private fun digest(pin: String): String =
        MessageDigest.getInstance("SHA-256").digest(pin.toByteArray()).joinToString("") { "%02x".format(it) }
}
