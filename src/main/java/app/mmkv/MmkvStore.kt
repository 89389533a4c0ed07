package app.mmkv

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.tencent.mmkv.MMKV

/** Opens the app's MMKV stores, and moves a store's old SharedPreferences file into MMKV once. */
object MmkvStore {
    private const val MIGRATED_KEY = "mmkv_migrated"

    fun init(application: Application) {
        MMKV.initialize(application)
    }

    /** Throws IllegalStateException while MMKV is not initialised. */
    fun open(name: String, cryptKey: String): SharedPreferences =
        MMKV.mmkvWithID(name, MMKV.SINGLE_PROCESS_MODE, cryptKey)

    /**
     * Copies the SharedPreferences file of the same name into the MMKV store the first time, then
     * returns the MMKV store; [current] is what the caller used until now.
     */
    fun migrate(application: Application, current: SharedPreferences, name: String, cryptKey: String): SharedPreferences {
        val store = MMKV.mmkvWithID(name, MMKV.SINGLE_PROCESS_MODE, cryptKey)
        if (!store.getBoolean(MIGRATED_KEY, false)) {
            val legacy = application.getSharedPreferences(name, Context.MODE_PRIVATE)
            store.importFromSharedPreferences(legacy)
            if (current !== store && current !== legacy) store.importFromSharedPreferences(current)
            store.edit().putBoolean(MIGRATED_KEY, true).apply()
        }
        return store
    }
}
