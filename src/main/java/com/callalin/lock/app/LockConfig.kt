package com.callalin.lock.app

/** How the vault is open: the real vault, or the decoy one entered with the decoy PIN. */
enum class LockConfig {
    NORMAL,
    DECOY;

    companion object {
        @JvmStatic
        fun currentMode(): String? = AppLockManager.currentMode()
    }
}
