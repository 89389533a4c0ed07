package com.callalin.lock.app

/** The vault mode that lockStateFlow reports when it changes. */
enum class AppMode {
    NORMAL,
    DECOY,
}
