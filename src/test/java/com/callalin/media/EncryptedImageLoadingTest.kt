/*
 * Checks that one encrypted picture, served over HTTP, decodes to the same red 40x30 image through
 * Coil and then through Glide. The test encrypts a PNG under a per-file key and wraps that key
 * under the vault key set as a system property. It stores the wrapped key in a hidden-file record
 * for the picture's relative url and serves the ciphertext from a loopback HttpServer. Both loads
 * run on a worker thread through onWorker while the main looper is idled. The request counter
 * shows each loader fetched the body once.
 */
package com.callalin.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import app.directory.FileDbHelper
import app.image.withEncryptedFlag
import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import app.api.ApiConstants
import com.callalin.provider.domain.HiddenFileInfo
import kotlinx.coroutines.runBlocking
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import java.security.MessageDigest
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** A cloud picture under vault-cloud-storage/, encrypted under its own key, loads through the app's Coil loader and through Glide. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EncryptedImageLoadingTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var server: HttpServer
    /**
     * Counts hits on the server's context: one is expected after the Coil load and two after the
     * Glide load.
     */
    private val requests = AtomicInteger()

    @After
    fun tearDown() {
        server.stop(0)
        // Clearing both properties keeps this test's vault key and base url out of later tests in
        // the same JVM.
        System.clearProperty("sneaker.crypto.vault_key")
        System.clearProperty("sneaker.api.base_url")
    }

    @Test
    fun encryptedCloudPictureLoadsThroughCoilAndGlide() {
        // wrapKey below wraps under this same text, so the key the record is wrapped under matches
        // the one set here.
        System.setProperty("sneaker.crypto.vault_key", "vault-key-for-tests")
        // A solid colour lets a single centre pixel, (20, 15), stand for the whole decoded image,
        // while width and height check its size.
        val picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val png = ByteArrayOutputStream().also { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val body = encryptFile(png, "file-key-1")
        // serverPort both sets the base-url property and returns the port ApiConstants really
        // holds, so the server binds where requests are sent.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), serverPort()), 0)
        // Any path under this prefix gets the same encrypted body, with status 200 and its exact
        // length.
        server.createContext("/vault-cloud-storage/") { exchange ->
            requests.incrementAndGet()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // A cloud record's url is taken relative to the API server (RemoteFileDownloader).
        val url = "vault-cloud-storage/a1.png"
        FileDbHelper.getInstance().insertHiddenFile(context.contentResolver, HiddenFileInfo().apply {
            fileId = "f1"; fileName = "a1.png"; destdir_id = "d1"; this.url = url
            encryptKey = wrapKey("file-key-1", "vault-key-for-tests")
        }, true)

        // Coil.reset drops any singleton image loader built earlier, so Coil.imageLoader builds
        // one for this context.
        Coil.reset()
        val coil = onWorker {
            runBlocking {
                Coil.imageLoader(context).execute(ImageRequest.Builder(context).data(url).withEncryptedFlag(true).build())
            }
        }
        // The message carries the result and the hit count, so a failed load shows whether the
        // server was reached at all.
        assertTrue(coil.toString() + " after " + requests.get(), coil is SuccessResult)
        val coilBitmap = ((coil as SuccessResult).drawable as BitmapDrawable).bitmap
        assertEquals(1, requests.get())
        assertEquals(40, coilBitmap.width)
        assertEquals(Color.RED, coilBitmap.getPixel(20, 15))

        // After this directory is removed, the hit count of two below shows the Glide load fetched
        // the body from the server again.
        File(context.cacheDir, "thumbnail").deleteRecursively()
        // submit().get() blocks until the bitmap is ready, which is why it runs through onWorker.
        val glideBitmap = onWorker { Glide.with(context).asBitmap().load(GlideUrl(url)).submit().get() }
        assertEquals(30, glideBitmap.height)
        assertEquals(Color.RED, glideBitmap.getPixel(20, 15))
        assertEquals(2, requests.get())
    }

    /** The API server's port: a free one when the setting is read first here, else the one already read. */
    private fun serverPort(): Int {
        // Binding port 0 yields a free loopback port; the socket is closed at once so the server
        // can take it.
        val free = java.net.ServerSocket(0, 0, InetAddress.getLoopbackAddress()).use { it.localPort }
        System.setProperty("sneaker.api.base_url", "http://127.0.0.1:$free/")
        return java.net.URI(ApiConstants.BASE_URL).port
    }

    /** Runs a blocking load off the main thread while the main looper turns. */
    private fun <T> onWorker(block: () -> T): T {
        // The block runs on another thread so this one can idle Robolectric's paused main looper
        // and let work posted to it run.
        val future: Future<T> = Executors.newSingleThreadExecutor().submit(Callable { block() })
        // After 15 seconds the loop stops, and get waits at most one more second before throwing
        // TimeoutException; a failing block surfaces as ExecutionException.
        val deadline = System.currentTimeMillis() + 15_000
        while (!future.isDone && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return future.get(1, java.util.concurrent.TimeUnit.SECONDS)
    }

    private fun encryptFile(plain: ByteArray, key: String): ByteArray {
        // The IV holds the bytes 0 to 15 and is prepended, so the body is 16 bytes longer than the
        // PNG.
        val iv = ByteArray(16) { it.toByte() }
        val cipher = Cipher.getInstance("AES/CTR/NoPadding")
        // The AES key is the 32-byte SHA-256 digest of the key text.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(sha256(key), "AES"), IvParameterSpec(iv))
        return iv + cipher.doFinal(plain)
    }

    private fun wrapKey(fileKey: String, vaultKey: String): String {
        // The 12-byte GCM nonce is prepended and doFinal appends a 16-byte tag: "file-key-1" is 10
        // bytes, so 38 bytes, or 52 Base64 characters.
        val iv = ByteArray(12) { (it + 1).toByte() }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(sha256(vaultKey), "AES"), GCMParameterSpec(128, iv))
        return Base64.encodeToString(iv + cipher.doFinal(fileKey.toByteArray()), Base64.NO_WRAP)
    }

    /**
     * Kotlin's toByteArray encodes UTF-8, so the same text always yields the same digest.
     */
    private fun sha256(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
}
