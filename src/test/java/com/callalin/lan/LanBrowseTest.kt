/*
 * Starts the LAN browse server the way the app does and talks to it over plain HttpURLConnection.
 * The view model's start() asks for the service, and the test builds that service bound to
 * 127.0.0.1. Two albums are prepared: "Pets" with cat.jpg and dog.jpg, and "Diary", locked with
 * the SHA-512 hex of "open sesame". The tests read the page, the album and file lists, a byte
 * range, a zip download, and an upload with its thumbnail and cover, then walk the unlock flow of
 * the locked album. Native graphics mode lets bitmaps really encode, and stopFromTheViewModel
 * shuts the service down through the view model after each test.
 */
package com.callalin.lan

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import app.directory.DirectoryRepository2
import app.thumbnail.LanBrowseStore
import com.callalin.data.repository.directory.DirectoryRepository
import com.callalin.info.MediaFileInfo
import com.callalin.presentation.viewmodels.LanBrowseViewModel
import com.callalin.provider.domain.DirectoryInfo
import com.callalin.service.LanBrowseService
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import repository.FileRepository
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import java.util.zip.ZipInputStream

/** Browse on computer: the view model starts the service, a client on 127.0.0.1 reads the albums. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LanBrowseTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var viewModel: LanBrowseViewModel
    private lateinit var service: ServiceController<LanBrowseService>
    /**
     * Root URL published by the service; each request path is appended to it.
     */
    private lateinit var base: String

    @Before
    fun startFromTheViewModel() = runBlocking {
        val albums = DirectoryRepository()
        albums.createDirectory(app, DirectoryInfo(directoryName = "Pets", dirId = "pets", directoryType = "GALLERY"))
        albums.createDirectory(app, DirectoryInfo(directoryName = "Diary", dirId = "diary", directoryType = "GALLERY"))
        val done = CountDownLatch(1)
        // The latch opens only when serialExecutor runs the queued countdown, so files are hidden
        // only after that executor has reached it.
        albums.serialExecutor.execute { done.countDown() }
        done.await()
        hide("pets", "cat.jpg", "cat photo")
        hide("pets", "dog.jpg", "dog photo")
        hide("diary", "page.jpg", "secret page")
        // Diary is locked with the lowercase hex SHA-512 of "open sesame"; the unlock test posts
        // digests in the same form.
        DirectoryRepository2.getInstance().updateDirectoryLock(app.contentResolver, "diary", sha512("open sesame"), true)

        viewModel = LanBrowseViewModel(app)
        viewModel.start()
        // The intent that start() queued gets the bind address extra before the service is built,
        // so the server listens on loopback.
        val intent = shadowOf(app).nextStartedService.putExtra(LanBrowseService.EXTRA_BIND_ADDRESS, "127.0.0.1")
        service = Robolectric.buildService(LanBrowseService::class.java, intent).create().startCommand(0, 1)
        // The service publishes its URL in LanBrowseStore once started, and it must point at
        // 127.0.0.1.
        base = LanBrowseStore.getState().value.url
        assertTrue(base, base.startsWith("http://127.0.0.1:"))
    }

    @After
    fun stopFromTheViewModel() {
        viewModel.stop()
        // stop() starts the service again with a new intent; delivering it as start id 2 lets the
        // service act on it, after which the store reports not running.
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        assertFalse(LanBrowseStore.getState().value.running)
    }

    @Test
    fun servesAlbumsFilesRangesAndZip() {
        // The root path serves the HTML page.
        assertTrue(get("").second.decodeToString().contains("<html lang=\"en"))
        val albums = JSONArray(get("api/albums").second.decodeToString())
        // Albums come as JSON objects and are keyed here by name: Pets must hold 2 files and Diary
        // be flagged locked.
        val names = (0 until albums.length()).associate { albums.getJSONObject(it).let { a -> a.getString("name") to a } }
        assertEquals(2, names.getValue("Pets").getInt("count"))
        assertTrue(names.getValue("Diary").getBoolean("locked"))

        val files = JSONArray(get("api/files?album=pets").second.decodeToString())
        val cat = (0 until files.length()).map { files.getJSONObject(it) }.first { it.getString("name") == "cat.jpg" }
        // "cat photo" is 9 bytes, so bytes 4-8 inclusive are "photo", answered with 206 and
        // Content-Range "bytes 4-8/9".
        val range = open("media/" + cat.getString("id")).apply { setRequestProperty("Range", "bytes=4-8") }
        assertEquals(206, range.responseCode)
        assertEquals("bytes 4-8/9", range.getHeaderField("Content-Range"))
        assertEquals("photo", range.inputStream.readBytes().decodeToString())

        val ids = (0 until files.length()).joinToString(",") { files.getJSONObject(it).getString("id") }
        // The download takes the file ids as the form body "ids=id1,id2" and answers with a zip
        // whose entries are named album/file.
        val zip = open("download").apply {
            requestMethod = "POST"
            doOutput = true
            outputStream.use { it.write("ids=$ids".toByteArray()) }
        }
        val entries = ZipInputStream(zip.inputStream).use { z ->
            generateSequence { z.nextEntry }.associate { it.name to z.readBytes().decodeToString() }
        }
        assertEquals(mapOf("Pets/cat.jpg" to "cat photo", "Pets/dog.jpg" to "dog photo"), entries)

        // Native graphics makes this a real 600×400 blue PNG, so the server has an actual image to
        // thumbnail.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // path is the URL-encoded "trip/fish.png"; the file is then expected in the Pets list
        // under the name fish.png.
        val upload = open("api/upload?name=fish.png&path=trip%2Ffish.png&album=pets").apply {
            requestMethod = "POST"
            doOutput = true
            outputStream.use { it.write(png) }
        }
        assertTrue(JSONObject(upload.inputStream.readBytes().decodeToString()).getBoolean("ok"))
        val after = JSONArray(get("api/files?album=pets").second.decodeToString())
        val fish = (0 until after.length()).map { after.getJSONObject(it) }.first { it.getString("name") == "fish.png" }
        // The uploaded PNG's thumbnail comes back as JPEG of more than 100 bytes.
        val thumb = open("thumb/" + fish.getString("id"))
        assertEquals("image/jpeg", thumb.contentType)
        assertTrue(thumb.inputStream.readBytes().size > 100)
        assertEquals(200, get("cover/pets").first)
    }

    @Test
    fun lockedAlbumIsRefusedUntilItsPasswordIsGiven() {
        // Before unlocking, the locked album's file list answers 401, and a wrong digest leaves it
        // that way.
        assertEquals(401, get("api/files?album=diary").first)
        assertFalse(unlock(sha512("guess")))
        assertEquals(401, get("api/files?album=diary").first)

        // After the right digest the same request returns 200 and Diary's one file.
        assertTrue(unlock(sha512("open sesame")))
        val (code, body) = get("api/files?album=diary")
        assertEquals(200, code)
        assertEquals("page.jpg", JSONArray(body.decodeToString()).getJSONObject(0).getString("name"))
    }

    /**
     * Posts the digest as the raw body of the unlock request and returns the server's "ok" flag.
     */
    private fun unlock(digest: String): Boolean {
        val post = open("api/unlock?album=diary").apply {
            requestMethod = "POST"
            doOutput = true
            outputStream.use { it.write(digest.toByteArray()) }
        }
        return JSONObject(post.inputStream.readBytes().decodeToString()).getBoolean("ok")
    }

    private fun open(path: String) = URL(base + path).openConnection() as HttpURLConnection

    private fun get(path: String): Pair<Int, ByteArray> {
        val connection = open(path)
        val code = connection.responseCode
        // HttpURLConnection throws from getInputStream for error statuses, so codes of 400 and up
        // read errorStream; when that is null the body is empty.
        val stream = if (code < 400) connection.inputStream else connection.errorStream
        return code to (stream?.use { it.readBytes() } ?: ByteArray(0))
    }

    private fun hide(dirId: String, name: String, content: String) = runBlocking {
        val picked = MediaFileInfo().apply {
            path = File(app.cacheDir, name).apply { writeText(content) }.absolutePath
            this.name = name
        }
        FileRepository().hideFiles(app, dirId, listOf(picked)).getOrThrow()
    }

    private fun sha512(text: String) =
        MessageDigest.getInstance("SHA-512").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
