package app.storage

/** Where the vault keeps its files: the old shared external folder, or the app's private storage. */
enum class StorageMode {
    LEGACY_EXTERNAL,
    MODERN_PRIVATE,
}
