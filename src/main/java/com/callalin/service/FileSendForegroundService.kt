/*
 * Runs one send job per start. onStartCommand reads the address, port and streaming flag from the
 * intent, goes foreground with a progress notification, then hands the work to a background
 * thread. sendAll walks every album and file record, resolves each record to a local file through
 * HiddenAlbumStore and uploads it with its own POST. The uploads run one after another, and a
 * failure only lowers the sent count. At the end the thread replaces the notification with a
 * sent-of-total summary and stops the service.
 */
package com.callalin.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.directory.DirectoryRepository2
import app.directory.FileDbHelper
import app.thumbnail.HiddenAlbumStore
import com.zenvaro.terence.sneaker.R
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Sends the vault's files to a receiver at ip:port while it runs in the foreground: each album's
 * local files, one upload each, the way the LAN server takes them (POST /api/upload with the
 * name, source path and album name). In streaming mode each body streams at its fixed length
 * instead of being buffered first. Files only in the cloud are not sent.
 */
class FileSendForegroundService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val ipAddress = intent?.getStringExtra(EXTRA_IP_ADDRESS)
        // A missing or blank address ends the start before the service goes foreground.
        if (ipAddress.isNullOrBlank()) {
            stopSelf()
            return START_NOT_STICKY
        }
        // The port defaults to 0 when the extra is absent.
        val port = intent.getIntExtra(EXTRA_PORT, 0)
        val streamingMode = intent.getBooleanExtra(EXTRA_STREAMING_MODE, false)
        showNotification(getString(R.string.file_send_sending, "$ipAddress:$port"), true)
        // Network calls are not allowed on the main thread, so the whole send runs on its own
        // thread. Each start launches a new thread.
        Thread({
            val (sent, total) = sendAll(ipAddress, port, streamingMode)
            showNotification(getString(R.string.file_send_done, sent, total), false)
            // DETACH keeps the summary notification on screen after the service leaves the
            // foreground.
            stopForeground(STOP_FOREGROUND_DETACH)
            stopSelf()
        }, "file-send").start()
        return START_NOT_STICKY
    }

    private fun sendAll(ipAddress: String, port: Int, streamingMode: Boolean): Pair<Int, Int> {
        val store = HiddenAlbumStore(applicationContext)
        var sent = 0
        var total = 0
        for (album in DirectoryRepository2.getInstance().queryAllFolder(contentResolver)) {
            for (file in FileDbHelper.getInstance().queryFilesInDir(contentResolver, album.dirId)) {
                // total counts every record, including those without a local file that are
                // skipped. With two cloud-only files out of ten, the summary can read 8 of 10 at
                // best.
                total++
                val local = store.resolveLocalFile(file) ?: continue
                // A null or blank stored name falls back to the local file's name.
                val name = file.fileName?.takeIf { it.isNotBlank() } ?: local.name
                // Joins src_dir and the name, or uses the name alone when src_dir is blank. For
                // example, DCIM/Camera and a.jpg give DCIM/Camera/a.jpg.
                val path = listOfNotNull(file.src_dir?.takeIf { it.isNotBlank() }, name).joinToString("/")
                val query = "name=" + encode(name) + "&path=" + encode(path) + "&albumName=" + encode(album.directoryName)
                if (upload(URL("http://$ipAddress:$port/api/upload?$query"), local, streamingMode)) sent++
            }
        }
        return sent to total
    }

    /**
     * Returns true only for a 200 response. Any exception, from connecting to reading the response
     * code, becomes false.
     */
    private fun upload(url: URL, file: File, streamingMode: Boolean): Boolean = try {
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            // Without a fixed length, HttpURLConnection buffers the whole body in memory to work
            // out Content-Length before sending.
            if (streamingMode) connection.setFixedLengthStreamingMode(file.length())
            connection.outputStream.use { out -> file.inputStream().use { it.copyTo(out) } }
            connection.responseCode == HttpURLConnection.HTTP_OK
        } finally {
            // disconnect runs even when the copy throws.
            connection.disconnect()
        }
    } catch (e: Exception) {
        false
    }

    /**
     * URLEncoder writes spaces as plus signs, form style; replacing them gives %20, so my
     * photo.jpg becomes my%20photo.jpg. A literal plus is already encoded as %2B, so the replace
     * leaves it alone.
     */
    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8").replace("+", "%20")

    private fun showNotification(text: String, ongoing: Boolean) {
        val manager = getSystemService(NotificationManager::class.java)
        // Notification channels exist only from Android O. Creating the same channel again on each
        // call still leaves a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager?.createNotificationChannel(
                NotificationChannel(CHANNEL, getString(R.string.file_send_title), NotificationManager.IMPORTANCE_LOW)
            )
        }
        val notification: Notification = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_lan_browse)
            .setContentTitle(getString(R.string.file_send_title))
            .setContentText(text)
            .setOngoing(ongoing)
            .build()
        // A finished notification is only posted under the same id, which replaces the progress
        // text. An ongoing one puts the service in the foreground.
        if (!ongoing) {
            manager?.notify(NOTIFICATION_ID, notification)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    companion object {
        private const val EXTRA_IP_ADDRESS = "ip_address"
        private const val EXTRA_PORT = "port"
        private const val EXTRA_STREAMING_MODE = "streaming_mode"
        private const val CHANNEL = "file_send"
        private const val NOTIFICATION_ID = 4411

        /**
         * startForegroundService requires the service to call startForeground soon after it
         * starts. onStartCommand does this before starting the thread.
         */
        fun startService(context: Context, ipAddress: String, port: Int, streamingMode: Boolean) {
            val intent = Intent(context, FileSendForegroundService::class.java)
                .putExtra(EXTRA_IP_ADDRESS, ipAddress)
                .putExtra(EXTRA_PORT, port)
                .putExtra(EXTRA_STREAMING_MODE, streamingMode)
            ContextCompat.startForegroundService(context, intent)
        }
    }
}
