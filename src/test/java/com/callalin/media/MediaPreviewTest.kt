/*
 * Drives the media preview screen over one album of three hidden pictures through paging,
 * slideshow playback, moving a file to the bin and unhiding. open creates directory d1, waits for
 * the repository's serial executor, hides three small files through FileRepository, then launches
 * the activity at position 1. Every check on the screen goes through awaitCounter, which advances
 * the paused main looper in 100 ms steps and compares a TextView's text until it matches or ten
 * seconds pass. Afterwards each test reads the album's records and the bin back through
 * FileDbHelper and FileRepository.
 */
package com.callalin.media

import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.directory.FileDbHelper
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.callalin.activities.media.MediaPreviewActivity
import com.callalin.data.repository.directory.DirectoryRepository
import com.callalin.info.MediaFileInfo
import com.callalin.provider.domain.DirectoryInfo
import com.zenvaro.terence.sneaker.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowStatFs
import repository.FileRepository
import standin.gallery.GalleryStandIn
import java.io.File
import java.time.Duration

/** The preview of album "Trips" with three pictures, opened on the second as the album screen does. */
@RunWith(RobolectricTestRunner::class)
class MediaPreviewTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each use asks the context for its content resolver afresh.
     */
    private val cr get() = context.contentResolver

    /** Hides a3 last, so the newest-first order is a3, a2, a1. */
    private fun open(): ActivityScenario<MediaPreviewActivity> {
        val repository = DirectoryRepository()
        repository.createDirectory(context, DirectoryInfo(directoryName = "Trips", dirId = "d1", directoryType = "GALLERY"))
        val done = java.util.concurrent.CountDownLatch(1)
        // This latch task is queued behind createDirectory's work on serialExecutor, so awaiting
        // it means d1 exists before files are hidden into it.
        repository.serialExecutor.execute { done.countDown() }
        done.await()
        for (name in listOf("a1.jpg", "a2.jpg", "a3.jpg")) {
            val picked = MediaFileInfo().apply {
                // Each file's content is its own name, which the unhide test reads back to tell a2
                // from the others.
                path = File(context.cacheDir, name).apply { writeText(name) }.absolutePath
                this.name = name
            }
            // getOrThrow turns a failed hide into an exception here rather than a missing picture
            // later.
            runBlocking { FileRepository().hideFiles(context, "d1", listOf(picked)).getOrThrow() }
            // The pause keeps the three hides at distinct times.
            Thread.sleep(5)
        }
        // Position 1 is the second picture, a2, shown as 2/3.
        val scenario = ActivityScenario.launch<MediaPreviewActivity>(
            Intent(context, MediaPreviewActivity::class.java).putExtra("pos", 1).putExtra("dir_id", "d1")
        )
        awaitCounter(scenario, "2/3")
        return scenario
    }

    private fun awaitCounter(scenario: ActivityScenario<MediaPreviewActivity>, text: String, view: Int = R.id.counter) {
        val deadline = System.currentTimeMillis() + 10_000
        var shown = ""
        while (System.currentTimeMillis() < deadline) {
            // idleFor also advances the clock by 100 ms, so delayed posts such as a scroll's snap
            // or a slideshow step get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            scenario.onActivity { shown = it.requireViewById<TextView>(view).text.toString() }
            if (shown == text) return
            Thread.sleep(10)
        }
        // On timeout this fails with the last text read, which shows where the screen stopped.
        assertEquals(text, shown)
    }

    /** Swipes the pager to [page]; the page counts once the snap settles. */
    private fun pageTo(scenario: ActivityScenario<MediaPreviewActivity>, page: Int) {
        // The scroll only starts here; awaitCounter drives it until the counter reads page + 1 of
        // 3.
        scenario.onActivity { it.requireViewById<RecyclerView>(R.id.recycler).smoothScrollToPosition(page) }
        awaitCounter(scenario, "${page + 1}/3")
    }

    @Test
    fun opensOnTheSecondFileAndPagesToTheThird() {
        val scenario = open()
        pageTo(scenario, 2)
        scenario.onActivity {
            val pager = it.requireViewById<RecyclerView>(R.id.recycler)
            assertEquals(2, (pager.layoutManager as androidx.recyclerview.widget.LinearLayoutManager).findFirstCompletelyVisibleItemPosition())
        }
    }

    @Test
    fun aSlideshowPlaysToTheLastFileThenLetsTheScreenSleep() {
        val scenario = open()
        var screenKeptOn = false
        // Reads FLAG_KEEP_SCREEN_ON from the window's current attributes into screenKeptOn.
        fun readFlag() = scenario.onActivity { screenKeptOn = it.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0 }
        // Starting playback turns the button's text to the pause label and keeps the screen on.
        scenario.onActivity { it.requireViewById<android.view.View>(R.id.play_pause).performClick() }
        awaitCounter(scenario, context.getString(R.string.pause), R.id.play_pause)
        readFlag()
        assertTrue(screenKeptOn)
        // Only the idled looper advances the slideshow, from 2/3 to 3/3, after which the button
        // offers replay and the flag is gone.
        awaitCounter(scenario, "3/3")
        awaitCounter(scenario, context.getString(R.string.replay), R.id.play_pause)
        readFlag()
        assertFalse(screenKeptOn)
    }

    @Test
    fun movingTheShownFileToTheBinTakesItOutOfTheAlbum() {
        val scenario = open()
        pageTo(scenario, 2)
        // Opens the more menu, chooses delete, then confirms with the dialog's positive button.
        scenario.onActivity { it.requireViewById<android.view.View>(R.id.more).performClick() }
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.delete, 0)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        // The album's change reloads the list, and a position past its end starts again at the first.
        awaitCounter(scenario, "1/2")

        // Page three in newest-first order is a1, so a1 is the file moved; sorting makes the check
        // independent of the query's order.
        assertEquals(listOf("a3.jpg", "a2.jpg"), FileDbHelper.getInstance().queryFilesInDir(cr, "d1").map { it.fileName }.sortedDescending())
        assertEquals(listOf("a1.jpg"), runBlocking { FileRepository().getDeletedFiles(context) }.map { it.fileName })
    }

    @Test
    fun unhidingTheShownFilePutsItBackInTheGalleryFolder() {
        GalleryStandIn.install()
        // Reports 1000 total, free and available blocks for external storage, so StatFs reads
        // there find room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000)
        val scenario = open()
        scenario.onActivity { it.requireViewById<android.view.View>(R.id.more).performClick() }
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.unhide, 0)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        // After a2 at position 1 leaves, the list holds two pictures and the counter reads 2/2.
        awaitCounter(scenario, "2/2")

        // The gallery copy holds "a2.jpg" because open wrote each file's name as its content.
        assertEquals("a2.jpg", File(Environment.getExternalStorageDirectory(), "DCIM/Trips/a2.jpg").readText())
        assertEquals(listOf("a3.jpg", "a1.jpg"), FileDbHelper.getInstance().queryFilesInDir(cr, "d1").map { it.fileName }.sortedDescending())
    }
}
