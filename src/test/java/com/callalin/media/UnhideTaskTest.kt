/*
 * Hides one file into album d1 through FileRepository, then runs UnhideTask on its record and
 * checks the outcome. The checks cover the listener's done list, the dirId told to UnhideEvents
 * listeners, the bytes under DCIM/Trips/, an empty record list for d1 and a removed hidden copy.
 * The task reports through FileTaskListener, and the test idles the main looper until onComplete
 * sets unhidden or ten seconds pass.
 */
package com.callalin.media

import android.content.Context
import android.os.Environment
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.directory.FileDbHelper
import com.callalin.data.repository.directory.DirectoryRepository
import com.callalin.info.CopyInfo
import com.callalin.info.MediaFileInfo
import com.callalin.interfaces.FileTaskListener
import com.callalin.provider.domain.DirectoryInfo
import events.UnhideEvents
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import repository.FileRepository
import standin.gallery.GalleryStandIn
import unhide.UnhideTask
import java.io.File

/** Unhiding puts the file back in the gallery under DCIM/<album>/ and drops its record and hidden copy. */
@RunWith(RobolectricTestRunner::class)
class UnhideTaskTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun unhiddenFileIsBackInTheGalleryFolderWithItsBytes() = runBlocking {
        GalleryStandIn.install()
        // Gives StatFs on external storage 1000 blocks of every kind, so space reads there are
        // nonzero.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000)
        val repository = DirectoryRepository()
        repository.createDirectory(context, DirectoryInfo(directoryName = "Trips", dirId = "d1", directoryType = "GALLERY"))
        val done = java.util.concurrent.CountDownLatch(1)
        // Queued behind createDirectory's work on serialExecutor, this latch task means d1 exists
        // once await returns.
        repository.serialExecutor.execute { done.countDown() }
        done.await()
        val picked = MediaFileInfo().apply {
            path = File(context.cacheDir, "beach.jpg").apply { writeText("waves and sand") }.absolutePath
            name = "beach.jpg"
        }
        FileRepository().hideFiles(context, "d1", listOf(picked)).getOrThrow()
        // single fails unless hiding left exactly one record in d1.
        val hidden = FileDbHelper.getInstance().queryFilesInDir(context.contentResolver, "d1").single()

        var unhidden: List<*>? = null
        var told: String? = null
        // The listener keeps the dirId it is told, checked to be d1 below.
        UnhideEvents.getInstance().addListener { dirId, _ -> told = dirId }
        UnhideTask("d1", listOf(hidden), object : FileTaskListener {
            override fun onStart() {}
            override fun onProgress(count: Int) {}
            override fun onCopyProgress(progress: Double) {}
            override fun onComplete(success: Boolean, done: List<*>, skipped: List<*>) { unhidden = done }
            // Throwing turns any reported failure into an error that carries its code and message
            // text.
            override fun onFailure(copyInfo: CopyInfo) = throw AssertionError("code ${copyInfo.code} ${copyInfo.getMsg(context)}")
        }).execute()
        val deadline = System.currentTimeMillis() + 10_000
        while (unhidden == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        // If onComplete never ran before the deadline, unhidden is still null and !! throws here.
        assertEquals(1, unhidden!!.size)
        assertEquals("d1", told)
        val inGallery = File(Environment.getExternalStorageDirectory(), "DCIM/Trips/beach.jpg")
        assertEquals("waves and sand", inGallery.readText())
        assertTrue(FileDbHelper.getInstance().queryFilesInDir(context.contentResolver, "d1").isEmpty())
        // hidden.path is the vault copy made by hideFiles, which unhiding must remove.
        assertFalse(File(hidden.path).exists())
    }
}
