/*
 * Fetches the Android ID once through SneakerUtils and caches it; an empty result is fetched again
 * next call.
 */
package app.helper

import com.callalin.application.SneakerApplication

object DeviceIdProvider {
    private var cachedDeviceId = ""

    fun getDeviceId(): String {
        if (cachedDeviceId.isEmpty()) {
            cachedDeviceId = SneakerUtils.getAndroidId(SneakerApplication.getInstance())
        }
        return cachedDeviceId
    }
}
