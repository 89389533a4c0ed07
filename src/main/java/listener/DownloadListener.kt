package listener

/** Hears a cloud file's download, on the main thread. */
interface DownloadListener {
    fun onComplete()

    fun onError(code: Int, msg: String)

    fun onProgress(progress: Int)
}
