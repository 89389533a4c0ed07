package app.thumbnail

/** The end of a cloud download: onComplete once the local copy is written, else onError. */
interface SyncCallback {
    fun onComplete()

    fun onError(code: Int, message: String?)
}
