package app.helper

/**
 * Values the app takes from its remote configuration, kept in PreferenceStore under "remote_<key>".
 * Until a value is stored, each has its default.
 */
object RemoteConfig {
    private const val PREFIX = "remote_"

    /** Launches between two offers of the rate dialog. */
    private const val RATE_BATCH = 5

    @JvmStatic
    fun getInt(key: String): Int = PreferenceStore.getInstance().getInt(PREFIX + key, RATE_BATCH)

    /** The store page the app is shared with. */
    @JvmStatic
    fun getShareUrl(key: String): String = PreferenceStore.getInstance()
        .getString(PREFIX + "share_url_" + key, "https://play.google.com/store/apps/details?id=$key")
}
