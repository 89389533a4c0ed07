/*
 * Runs the two restore workers end to end against zip files built in the cache directory. setUp
 * makes WorkManager run work synchronously and registers free space on external storage. Each test
 * builds a zip, registers local-broadcast listeners for the complete or error actions and enqueues
 * a restore. It then polls the unique work name with awaitFinished. Finally it checks the
 * broadcasts, the albums and files in the provider, and the files on disk.
 */
package com.callalin.backup

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.directory.DirectoryRepository2
import app.directory.FileDbHelper
import com.callalin.service.RestoreByUriWorker
import com.callalin.service.RestoreWorker
import com.zenvaro.terence.sneaker.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import storage.AppDirectories
import java.io.File
import java.io.RandomAccessFile
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class RestoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        val config = Configuration.Builder().setExecutor(SynchronousExecutor()).setTaskExecutor(SynchronousExecutor()).build()
        WorkManagerTestInitHelper.initializeTestWorkManager(context, config)
        // Reports 500,000 free and available blocks on external storage, so the restore sees room
        // to write.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000)
    }

    @Test
    fun aZipBackupPickedAsADocumentBringsBackItsAlbumsAndFiles() {
        val backup = File(context.cacheDir, "vault-backup.zip")
        ZipOutputStream(backup.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("backup.json"))
            // backup.json links each file to its album through destdir_id and names the zip entry
            // that holds its bytes. Here two files go to a1 and one goes to a2.
            zip.write(
                """{"version":1,
                   "albums":[{"dir_id":"a1","dir_name":"Trips"},{"dir_id":"a2","dir_name":"Pets"}],
                   "files":[{"file_id":"f1","file_name":"beach.jpg","destdir_id":"a1","entry":"files/f1"},
                            {"file_id":"f2","file_name":"hill.jpg","destdir_id":"a1","entry":"files/f2"},
                            {"file_id":"f3","file_name":"cat.jpg","destdir_id":"a2","entry":"files/f3"}]}""".toByteArray()
            )
            // Each file's content is distinct, so a restored copy can be matched to its id.
            for (id in listOf("f1", "f2", "f3")) {
                zip.putNextEntry(ZipEntry("files/$id"))
                zip.write("photo $id".toByteArray())
            }
        }
        // Registered before the work is enqueued, so no broadcast can be sent before the listener
        // exists.
        val completed = listen("com.callalin_gif.secret_gallery.RESTORE_COMPLETE")

        RestoreByUriWorker.startRestore(context, Uri.fromFile(backup).toString(), false)

        // The progress extra of the completion broadcast is expected to carry the number of
        // restored files, 3.
        assertEquals(WorkInfo.State.SUCCEEDED, awaitFinished("restore_from_uri_unique"))
        assertEquals("3", completed.single().getStringExtra("progress"))
        val albums = DirectoryRepository2.getInstance().queryRootFolders(context.contentResolver)
        assertEquals(setOf("Trips", "Pets"), albums.map { it.directoryName }.toSet())
        val trips = FileDbHelper.getInstance().queryFilesInDir(context.contentResolver, "a1")
        assertEquals(setOf("beach.jpg", "hill.jpg"), trips.map { it.fileName }.toSet())
        assertEquals("photo f1", File(trips.first { it.fileId == "f1" }.path).readText())
        assertTrue(File(trips.first().path).parent == AppDirectories.getHiddenFileDir())
        // The data directory must be empty afterwards, so nothing extracted is left behind.
        assertTrue(File(AppDirectories.getDataDirectory(context.packageName)).list()!!.isEmpty())
    }

    @Test
    fun aTruncatedBackupIsRefusedAsIncomplete() {
        // Over 10 MB, so the path route looks for the ZIP's end record, which the cut removed.
        val backup = File(context.cacheDir, "cut-backup.zip")
        ZipOutputStream(backup.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("Trips/big.jpg"))
            // Random(7) gives the same 11 MB of incompressible bytes on every run, which keeps the
            // archive over 10 MB.
            zip.write(Random(7).nextBytes(11 * 1024 * 1024))
        }
        // Cutting the last 4096 bytes removes the end-of-central-directory record, which sits at
        // the very end of a zip.
        RandomAccessFile(backup, "rw").use { it.setLength(it.length() - 4096) }
        val errors = listen("com.callalin_gif.secret_gallery.COMMON_ERROR")

        RestoreWorker.enqueueRestore(context, backup.absolutePath, false)

        assertEquals(WorkInfo.State.FAILED, awaitFinished("restore_from_file_unique"))
        val error = errors.single()
        assertEquals("INTEGRITY_CHECK_FAILED", error.getStringExtra("error_code"))
        assertEquals(context.getString(R.string.restore_file_incomplete), error.getStringExtra("error_msg"))
        // A refused backup must create no albums.
        assertTrue(DirectoryRepository2.getInstance().queryRootFolders(context.contentResolver).isEmpty())
    }

    @Test
    fun aBackupWithNothingToRestoreIsKeptAndTheFailureShown() {
        val backup = File(context.cacheDir, "notes.zip")
        ZipOutputStream(backup.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("notes.txt"))
            zip.write("no albums here".toByteArray())
        }
        val completed = listen("com.callalin_gif.secret_gallery.RESTORE_COMPLETE")
        val errors = listen("com.callalin_gif.secret_gallery.COMMON_ERROR")

        // Both routes run on the same file, one after the other. awaitFinished between them makes
        // the second start only after the first has failed.
        RestoreWorker.enqueueRestore(context, backup.absolutePath, true)
        assertEquals(WorkInfo.State.FAILED, awaitFinished("restore_from_file_unique"))
        RestoreByUriWorker.startRestore(context, Uri.fromFile(backup).toString(), true)
        assertEquals(WorkInfo.State.FAILED, awaitFinished("restore_from_uri_unique"))

        assertTrue(backup.exists())
        assertTrue(completed.isEmpty())
        val invalid = context.getString(R.string.restore_file_invalid)
        // One invalid-file message is expected per route, in order.
        assertEquals(listOf(invalid, invalid), errors.map { it.getStringExtra("error_msg") })
    }

    /**
     * Returns the list the receiver appends to, so it fills as broadcasts are delivered after the
     * caller has it.
     */
    private fun listen(action: String): MutableList<Intent> {
        val received = mutableListOf<Intent>()
        LocalBroadcastManager.getInstance(context).registerReceiver(object : android.content.BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                received.add(intent)
            }
        }, IntentFilter(action))
        return received
    }

    /**
     * Polls every 50 ms for up to a minute. On timeout it returns the unfinished state, which then
     * fails the caller's equality check. The main looper is idled before returning so local
     * broadcasts posted during the work reach the receivers.
     */
    private fun awaitFinished(uniqueName: String): WorkInfo.State {
        val deadline = System.currentTimeMillis() + 60_000
        while (true) {
            // single() expects exactly one work entry under the unique name.
            val state = WorkManager.getInstance(context).getWorkInfosForUniqueWork(uniqueName).get().single().state
            if (state.isFinished || System.currentTimeMillis() > deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                return state
            }
            Thread.sleep(50)
        }
    }
}
