/*
 * Keeps one LanPhotoServer alive inside a foreground service and mirrors its status into
 * LanBrowseStore. A start intent builds the server from HiddenAlbumStore, a thumbnail cache and an
 * HTML page read from assets, then publishes the reachable url or a no-network message. A stop
 * intent or onDestroy stops the server and resets the store to a default LanBrowseState. Further
 * start intents do nothing while a server exists.
 */
package com.callalin.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import app.thumbnail.HiddenAlbumStore
import app.thumbnail.LanBrowseState
import app.thumbnail.LanBrowseStore
import app.thumbnail.LanPhotoServer
import app.thumbnail.LanThumbnailCache
import app.thumbnail.LocalAddressFinder
import com.zenvaro.terence.sneaker.R
import java.net.InetAddress
import java.util.Locale

/**
 * Serves the albums to browsers on the local network while it runs in the foreground:
 * LanPhotoServer over HiddenAlbumStore, with the page from assets. LanBrowseStore always tells
 * whether it runs and at which address. The action [ACTION_STOP] stops it.
 */
class LanBrowseService : Service() {
    /**
     * Null whenever no server is listening; onStartCommand uses it to tell a first start from a
     * repeated one.
     */
    private var server: LanPhotoServer? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The stop check comes before the null check, so a stop works whether or not a server is
        // running.
        if (intent?.action == ACTION_STOP) {
            stopServer()
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
            return START_NOT_STICKY
        }
        // The server is built only when none exists, so a repeated start keeps the running server
        // and its url.
        if (server == null) {
            // Foreground at once, as startForegroundService asks; the address follows.
            showNotification(getString(R.string.lan_browse_starting))
            startServer(intent?.getStringExtra(EXTRA_BIND_ADDRESS))
        }
        // A failed start leaves server null, so the service stops itself instead of staying in the
        // foreground.
        if (server == null) {
            stopSelf()
        }
        return START_NOT_STICKY
    }

    private fun startServer(bindAddress: String?) {
        try {
            val store = HiddenAlbumStore(applicationContext)
            // The whole page is read into memory before the server starts; a missing asset throws
            // and is handled by the catch below.
            val page = assets.open(PAGE).bufferedReader().use { it.readText() }
            // The lambda returns the tag of Locale.getDefault(), such as en-US, at the moment it
            // is called.
            val lanServer = LanPhotoServer(store, LanThumbnailCache(applicationContext, store), page) {
                Locale.getDefault().toLanguageTag()
            }
            val port = lanServer.start(bindAddress?.let { InetAddress.getByName(it) })
            server = lanServer
            // Without a bind address, the url uses the address LocalAddressFinder reports. If it
            // finds none, the url stays empty and the store gets the no-network message while the
            // server keeps running.
            val address = bindAddress ?: LocalAddressFinder.findLocalAddress()
            val url = if (address == null) "" else "http://$address:$port/"
            showNotification(if (address == null) getString(R.string.lan_browse_no_network) else getString(R.string.lan_browse_notification, url))
            LanBrowseStore.update {
                LanBrowseState(
                    running = true,
                    url = url,
                    message = if (address == null) getString(R.string.lan_browse_no_network) else "",
                )
            }
        } catch (e: Exception) {
            // Stops a server that may have started before a later step threw, then records the
            // failure message.
            stopServer()
            LanBrowseStore.update { LanBrowseState(message = getString(R.string.lan_browse_failed)) }
        }
    }

    private fun stopServer() {
        server?.stop()
        server = null
        LanBrowseStore.update { LanBrowseState() }
    }

    private fun showNotification(text: String) {
        val manager = getSystemService(NotificationManager::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager?.createNotificationChannel(
                NotificationChannel(CHANNEL, getString(R.string.lan_browse_channel), NotificationManager.IMPORTANCE_LOW)
            )
        }
        val notification: Notification = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_lan_browse)
            .setContentTitle(getString(R.string.lan_browse_title))
            .setContentText(text)
            .setOngoing(true)
            .build()
        // Calling startForeground again with the same id updates the notification shown at start
        // with the url or status text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    /**
     * Closes the server and clears the store however the service ends.
     */
    override fun onDestroy() {
        stopServer()
        super.onDestroy()
    }

    companion object {
        /**
         * Public so that callers can build the stop intent.
         */
        const val ACTION_STOP = "com.callalin.lan.STOP"

        /** The address to listen on; without it every interface is served. */
        const val EXTRA_BIND_ADDRESS = "bind_address"
        private const val PAGE = "lan_browse.html"
        private const val CHANNEL = "lan_browse"
        private const val NOTIFICATION_ID = 4410
    }
}
