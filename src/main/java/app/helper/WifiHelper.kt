/*
 * Returns a display string for the connected Wi-Fi network. That is the SSID without its quotes,
 * or a localized message for missing location permission, Wi-Fi turned off, an unknown network or
 * an error.
 */
package app.helper

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.zenvaro.terence.sneaker.R

object WifiHelper {
    /**
     * Android 10 and later require fine location to read the SSID here; earlier releases accept
     * either coarse or fine.
     */
    private fun hasLocationPermission(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        }
    }

    fun getCurrentSsid(context: Context): String {
        if (!hasLocationPermission(context)) return context.getString(R.string.wifi_permission_required)

        return try {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (!wifiManager.isWifiEnabled) return context.getString(R.string.wifi_disabled)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val info = wifiManager.connectionInfo
                // The platform wraps named SSIDs in double quotes and reports UNKNOWN_SSID when it
                // cannot reveal the name. A quoted Home comes back as plain Home.
                if (info?.ssid != null && info.ssid != WifiManager.UNKNOWN_SSID && info.ssid.isNotEmpty()) {
                    info.ssid.removeSurrounding("\"")
                } else {
                    context.getString(R.string.wifi_unknown_name)
                }
            } else {
                @Suppress("DEPRECATION")
                val info = wifiManager.connectionInfo
                if (info?.ssid != null && info.ssid != WifiManager.UNKNOWN_SSID && info.ssid.isNotEmpty()) {
                    info.ssid.removeSurrounding("\"")
                } else {
                    context.getString(R.string.wifi_unknown_name)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception, such as a failed service lookup or cast, yields the error message
            // instead of propagating.
            context.getString(R.string.wifi_error)
        }
    }
}
