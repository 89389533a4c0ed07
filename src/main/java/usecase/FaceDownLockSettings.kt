package usecase

import android.content.SharedPreferences
import app.helper.PreferenceStore
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import model.FaceDownApp

/** Where the face-down lock settings are kept (PreferenceStore), read once and on each change. */
object FaceDownLockSettings {
    const val KEY_ENABLED = "face_down_lock_enabled"
    const val KEY_APP = "face_down_lock_app"

    fun isEnabled(): Boolean = PreferenceStore.getInstance().getBoolean(KEY_ENABLED, false)

    fun selectedApp(): FaceDownApp =
        FaceDownApp.entries.firstOrNull { it.name == PreferenceStore.getInstance().getString(KEY_APP, "") }
            ?: FaceDownApp.NONE

    fun <T> watch(key: String, read: () -> T): Flow<T> = callbackFlow {
        val prefs = PreferenceStore.getInstance().prefs
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changed ->
            if (changed == key) trySend(read())
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        trySend(read())
        awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }.distinctUntilChanged()
}
