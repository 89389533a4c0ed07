/*
 * Shares the storage mode across threads; getMode returns MODERN_PRIVATE until setMode runs.
 */
package app.storage

object StorageModeHolder {

    @Volatile
    private var currentMode: StorageMode? = null

    fun getMode(): StorageMode = currentMode ?: StorageMode.MODERN_PRIVATE

    fun setMode(mode: StorageMode) {
        this.currentMode = mode
    }
}
