/*
 * Runs a cloud follow-up that downloads two files held only on a server and unhides them into the
 * gallery. setUp makes WorkManager synchronous, reports free external storage, starts a
 * MockWebServer on the loopback address and installs GalleryStandIn; tearDown shuts the server
 * down. The test saves album a1, queues one response per file, records each hidden file with its
 * server URL and starts the worker. It marks the worker's constraints met and waits for it to
 * finish. It then checks the request order, the saved snapshot, that the hidden records and files
 * are gone, and that the gallery folder holds the downloaded contents.
 */
package com.callalin.cloud

import android.content.Context
import android.os.Environment
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.directory.DirectoryRepository2
import app.directory.FileDbHelper
import com.callalin.provider.domain.DirectoryInfo
import com.callalin.provider.domain.HiddenFileInfo
import com.callalin.service.CloudFollowUpWorker
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowStatFs
import standin.gallery.GalleryStandIn
import storage.AppDirectories
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CloudFollowUpTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val server = MockWebServer()

    @Before
    fun setUp() {
        val config = Configuration.Builder().setExecutor(SynchronousExecutor()).setTaskExecutor(SynchronousExecutor()).build()
        WorkManagerTestInitHelper.initializeTestWorkManager(context, config)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000)
        // Port 0 lets the system pick a free port. server.url later builds each URL with that
        // port.
        server.start(java.net.InetAddress.getLoopbackAddress(), 0)
        GalleryStandIn.install()
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun aFollowUpDownloadsTwoCloudOnlyFilesAndUnhidesThem() = runBlocking {
        val cr = context.contentResolver
        DirectoryRepository2.getInstance().saveDirectory(cr, DirectoryInfo(directoryName = "Trips", dirId = "a1"), false)
        for (id in listOf("c1", "c2")) {
            // Responses are served in the order they are queued, so the bodies match only if the
            // worker requests c1 before c2.
            server.enqueue(MockResponse().setBody(Buffer().write("cloud photo $id".toByteArray())))
            FileDbHelper.getInstance().insertHiddenFile(cr, HiddenFileInfo().apply {
                fileId = id
                fileName = "$id.jpg"
                destdir_id = "a1"
                directory = "Trips"
                format = "jpg"
                fileSize = 13
                url = server.url("/files/$id.jpg").toString()
                state = 1
            }, false)
        }

        // The work type, album id and file ids given here are what the worker later reports back
        // in its snapshot.
        val started = CloudFollowUpWorker.startFollowUp(context, "unhide", "a1", listOf("c1", "c2"), null)
        assertEquals(CloudFollowUpWorker.StartResult.Started, started)
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("cloud_follow_up").get().single()
        // The work waits on its constraints until the test driver declares them met. Without this
        // call it never runs and awaitFinished times out.
        WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(work.id)

        assertEquals(WorkInfo.State.SUCCEEDED, awaitFinished())
        // takeRequest returns requests in arrival order, so this also checks that c1 was fetched
        // before c2.
        assertEquals(listOf("/files/c1.jpg", "/files/c2.jpg"), (1..2).map { server.takeRequest().requestUrl!!.encodedPath })
        val snapshot = CloudFollowUpWorker.loadSnapshot(context)!!
        assertEquals("success", snapshot.phase)
        assertEquals(2, snapshot.done)
        assertNull(FileDbHelper.getInstance().findHiddenFile(cr, "c1"))
        assertNull(FileDbHelper.getInstance().findHiddenFile(cr, "c2"))
        // Unhiding must leave no copies in the hidden directory.
        assertEquals(0, File(AppDirectories.getHiddenFileDir()).list()!!.size)
        val gallery = File(Environment.getExternalStorageDirectory(), "DCIM/Trips")
        assertEquals(listOf("cloud photo c1", "cloud photo c2"), listOf("c1", "c2").map { File(gallery, "$it.jpg").readText() })
    }

    private fun awaitFinished(): WorkInfo.State {
        val deadline = System.currentTimeMillis() + 60_000
        while (true) {
            val state = WorkManager.getInstance(context).getWorkInfosForUniqueWork("cloud_follow_up").get().single().state
            // On timeout the unfinished state is returned, and the SUCCEEDED check then fails.
            if (state.isFinished || System.currentTimeMillis() > deadline) return state
            Thread.sleep(50)
        }
    }
}
