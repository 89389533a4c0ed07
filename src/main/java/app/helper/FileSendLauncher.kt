/*
 * Passes the target address, port and streaming flag straight to
 * FileSendForegroundService.startService.
 */
package app.helper

import android.content.Context
import com.callalin.service.FileSendForegroundService

object FileSendLauncher {
    fun startFileSend(context: Context, ipAddress: String, port: Int, streamingMode: Boolean) {
        FileSendForegroundService.startService(context, ipAddress, port, streamingMode)
    }
}
