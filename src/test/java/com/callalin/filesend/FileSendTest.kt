/*
 * Sets up an album "Pets" with two hidden files and runs a tiny HTTP receiver on a loopback
 * socket. It then starts a send through FileSendLauncher and runs the recorded service by hand
 * under Robolectric. The receiver stores each upload's decoded request target with its body. Once
 * the service stops itself, the test checks that both file contents arrived, each under an upload
 * URL naming the album, and that the last notification reports 2 of 2 sent.
 */
package com.callalin.filesend

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.helper.FileSendLauncher
import com.callalin.data.repository.directory.DirectoryRepository
import com.callalin.info.MediaFileInfo
import com.callalin.provider.domain.DirectoryInfo
import com.callalin.service.FileSendForegroundService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import repository.FileRepository
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URLDecoder
import java.util.Collections
import java.util.concurrent.CountDownLatch

/** File send: the launcher starts the service, which uploads the vault's files to a receiver on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class FileSendTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun sendsEachVaultFileToTheReceiver() {
        runBlocking {
            val albums = DirectoryRepository()
            albums.createDirectory(app, DirectoryInfo(directoryName = "Pets", dirId = "pets", directoryType = "GALLERY"))
            val done = CountDownLatch(1)
            // The latch opens only when serialExecutor runs the queued countdown, so files are
            // hidden only after that executor has reached it.
            albums.serialExecutor.execute { done.countDown() }
            done.await()
            for ((name, content) in listOf("cat.jpg" to "cat photo", "dog.jpg" to "dog photo")) {
                val picked = MediaFileInfo().apply {
                    path = File(app.cacheDir, name).apply { writeText(content) }.absolutePath
                    this.name = name
                }
                FileRepository().hideFiles(app, "pets", listOf(picked)).getOrThrow()
            }
        }
        // The receiver: one upload a connection; it keeps the query and the body and answers ok.
        val received = Collections.synchronizedMap(HashMap<String, String>())
        // Port 0 lets the system choose a free port, read back later as localPort, with a backlog
        // of 10.
        val server = ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"))
        Thread {
            // Exactly two connections are served, one per hidden file.
            repeat(2) {
                server.accept().use { socket ->
                    val input = socket.getInputStream().bufferedReader(Charsets.ISO_8859_1)
                    // Headers end at the first empty line, and a null from readLine also ends the
                    // sequence.
                    val lines = generateSequence { input.readLine() }.takeWhile { it.isNotEmpty() }.toList()
                    val length = lines.first { it.startsWith("Content-Length:", true) }.substringAfter(':').trim().toInt()
                    // A single read may return fewer chars than asked, so it loops until all
                    // length chars are in.
                    val body = CharArray(length).also { var n = 0; while (n < length) n += input.read(it, n, length - n) }
                    // The request line is "METHOD target VERSION", so index 1 is the target, such
                    // as "/api/upload?name=…&albumName=Pets", which is stored URL-decoded.
                    val target = lines.first().split(" ")[1]
                    received[URLDecoder.decode(target, "UTF-8")] = String(body)
                    // 11 is the byte length of {"ok":true}.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 11\r\nConnection: close\r\n\r\n{\"ok\":true}".toByteArray())
                }
            }
        }.start()

        FileSendLauncher.startFileSend(app, "127.0.0.1", server.localPort, true)
        // Robolectric only records startService, so the service is built from that recorded
        // intent, created, and given onStartCommand with flags 0 and start id 1.
        val service = Robolectric.buildService(FileSendForegroundService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        val deadline = System.currentTimeMillis() + 20_000
        // Polls every 50 ms, for up to 20 seconds, until the service has called stopSelf.
        while (!shadowOf(service.get()).isStoppedBySelf && System.currentTimeMillis() < deadline) Thread.sleep(50)
        // Closing the socket also makes an accept still pending in the receiver thread throw.
        server.close()

        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertEquals(setOf("cat photo", "dog photo"), received.values.toSet())
        // The received keys are the failure message, so a mismatch shows every URL that arrived.
        assertTrue(received.keys.toString(), received.keys.all { it.startsWith("/api/upload?name=") && it.endsWith("&albumName=Pets") })
        val shown = shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications
        // The last posted notification holds the final count.
        assertEquals("Sent 2 of 2 files", shadowOf(shown.last()).contentText)
    }
}
