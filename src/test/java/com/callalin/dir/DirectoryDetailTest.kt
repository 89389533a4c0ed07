/*
 * Opens the album detail screen on an album "Trips" (d1) that holds hidden files and a sub-album
 * "Beach" (d2), with a third album "Pets" (d3) as a destination. It then checks each action end to
 * end: moving, deleting, exporting and unhiding selected files, adding media and sub-albums, and
 * the long-press menu of a sub-album. Actions that leave the screen are checked by taking the next
 * started intent from the Robolectric application shadow and feeding a result back into the
 * activity with answer(). Outcomes are read back from the databases through filesIn and
 * DirectoryRepository2 queries. Those reads are polled with waitFor because the screen's work
 * finishes off the main thread and posts back to it.
 */
package com.callalin.dir

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource
import app.directory.DirectoryRepository2
import app.directory.FileDbHelper
import app.helper.MediaListStore
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.callalin.activities.dir.compose.ComposeCustomDirPickerActivity
import com.callalin.activities.dir.compose.DirectoryDetailComposeActivity
import com.callalin.activities.media.AlbumCoverSelectionActivity
import com.callalin.activities.premium.UpgradeActivity
import com.callalin.info.MediaFileInfo
import com.callalin.lock.dir.DirectoryLockActivity
import com.callalin.provider.domain.DirectoryInfo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import repository.FileRepository
import standin.gallery.GalleryStandIn
import java.io.File

/** The album detail as the album home opens it: an album "Trips" with sub-album "Beach". */
@RunWith(RobolectricTestRunner::class)
class DirectoryDetailTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val cr get() = context.contentResolver
    /**
     * Trips is both saved to the database and sent as the "dir_info" extra, so the screen opens on
     * d1.
     */
    private val trips = DirectoryInfo(directoryName = "Trips", dirId = "d1", directoryType = "GALLERY")
    private lateinit var scenario: ActivityScenario<DirectoryDetailComposeActivity>

    /**
     * Each file's content is its own name, so a copy can later be matched to its source by reading
     * it, as the export and unhide tests do.
     */
    private fun media(name: String) = MediaFileInfo().apply {
        path = File(context.cacheDir, name).apply { writeText(name) }.absolutePath
        this.name = name
    }

    /**
     * files sets how many a1.jpg, a2.jpg, … go into Trips and beach how many b1.jpg, … go into
     * Beach; for example open(files = 65) hides a1.jpg to a65.jpg and leaves Beach empty.
     */
    private fun open(files: Int = 3, beach: Int = 0) {
        val db = DirectoryRepository2.getInstance()
        db.saveDirectory(cr, trips, true)
        db.saveDirectory(cr, DirectoryInfo(directoryName = "Beach", dirId = "d2", parentDirId = "d1", directoryType = "GALLERY"), true)
        db.saveDirectory(cr, DirectoryInfo(directoryName = "Pets", dirId = "d3", directoryType = "GALLERY"), true)
        runBlocking { FileRepository().hideFiles(context, "d1", (1..files).map { media("a$it.jpg") }) }
        if (beach > 0) runBlocking { FileRepository().hideFiles(context, "d2", (1..beach).map { media("b$it.jpg") }) }
        scenario = ActivityScenario.launch(Intent(context, DirectoryDetailComposeActivity::class.java).putExtra("dir_info", trips))
        // The Beach tile appearing shows the sub-albums have loaded, so each test starts on a
        // filled screen.
        waitFor { rule.onAllNodes(hasText("Beach")).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Robolectric empties the main looper between tests, which can leave Compose's global snapshot
     * apply loop without its next run; then a picture that Coil loads is never applied and the
     * screen never idles. This applies pending snapshot writes whenever the test waits for idle.
     */
    private val applySnapshots = object : IdlingResource {
        override fun getName() = "snapshot-apply"
        override fun isIdleNow(): Boolean {
            Snapshot.sendApplyNotifications()
            // Returning true means this resource never holds up idling; its only effect is the
            // flush on the line above.
            return true
        }
        // No callback is kept, since isIdleNow never reports busy.
        override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) {}
    }

    @Before
    fun register() {
        IdlingRegistry.getInstance().register(applySnapshots)
    }

    @After
    fun close() {
        // The idling registry is shared across tests, so the resource is removed here and
        // registered again by register(); the scenario is closed only when the test opened one.
        IdlingRegistry.getInstance().unregister(applySnapshots)
        if (::scenario.isInitialized) scenario.close()
    }

    /** Waits for [done] while the main thread runs what the view model hands back to it. */
    private fun waitFor(done: () -> Boolean) = rule.waitUntil(5000) { shadowOf(Looper.getMainLooper()).idle(); done() }

    /**
     * Each call takes the next intent off the application's queue of started activities; waiting
     * for idle first lets the click's handler start it, and the !! fails the test when nothing was
     * started.
     */
    private fun nextStarted(): Intent {
        rule.waitForIdle()
        return shadowOf(context as android.app.Application).nextStartedActivity!!
    }

    /**
     * Delivers RESULT_OK and data to the activity as the result of request, the intent it started,
     * so its result handling runs as if that screen had returned.
     */
    private fun answer(request: Intent, data: Intent?) {
        scenario.onActivity { shadowOf(it).receiveResult(request, Activity.RESULT_OK, data) }
        rule.waitForIdle()
    }

    private fun filesIn(dirId: String) = FileDbHelper.getInstance().queryFilesInDir(cr, dirId)

    /**
     * Enters selection mode and taps the one toggleable node, the select-all control; the "3 of 3"
     * check holds only for open()'s default of three files.
     */
    private fun selectAll() {
        rule.onNodeWithText("Select").performClick()
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("3 of 3 selected").assertExists()
    }

    /**
     * A long press on a sub-album tile opens its menu and entry picks an item; each idle wait lets
     * the menu appear and then the item's action run.
     */
    private fun albumMenu(entry: String, album: String = "Beach") {
        rule.onNodeWithText(album).performTouchInput { longClick() }
        rule.waitForIdle()
        rule.onNodeWithText(entry).performClick()
        rule.waitForIdle()
    }

    @Test
    fun selectedFilesMoveToThePickedAlbum() {
        open()
        selectAll()
        rule.onNodeWithText("Move").performClick()
        val picker = nextStarted()
        assertEquals(ComposeCustomDirPickerActivity::class.java.name, picker.component?.className)
        answer(picker, Intent().putExtra("dir_id", "d3").putExtra("dir_name", "Pets"))
        // The answer names d3, so all three selected files move there; d1 is checked empty only
        // once d3 has all three.
        waitFor { filesIn("d3").size == 3 }
        assertTrue(filesIn("d1").isEmpty())
    }

    @Test
    fun pickedMediaIsAddedToTheAlbum() {
        open()
        rule.onNodeWithContentDescription("Add").performClick()
        rule.onNodeWithText("Add from gallery").performClick()
        val pick = nextStarted()
        assertEquals("com.callalin.activities.media.MediaSelectionActivity", pick.component?.className)
        // Only the MediaListStore session id travels in the result, not the media itself; the
        // album then holds 3 + 2 = 5 files.
        val session = MediaListStore.storeMediaList(listOf(media("b1.jpg"), media("b2.jpg")))
        answer(pick, Intent().putExtra("selected_media_session_id", session))
        waitFor { filesIn("d1").size == 5 }
    }

    @Test
    fun aSubAlbumIsCreatedAndAnEmptyNameRefused() {
        open()
        rule.onNodeWithContentDescription("Add").performClick()
        rule.onNodeWithText("New album").performClick()
        // OK with the name field still empty leaves the dialog up with an error, after which
        // "Snow" is accepted.
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText("The name can't be empty").assertExists()
        rule.onNodeWithTag("album_name").performTextInput("Snow")
        rule.onNodeWithText("OK").performClick()
        waitFor { rule.onAllNodes(hasText("Snow")).fetchSemanticsNodes().isNotEmpty() }
        // Sorting makes the check independent of the order querySubDirectories returns.
        assertEquals(listOf("Beach", "Snow"), DirectoryRepository2.getInstance().querySubDirectories(cr, "d1").map { it.directoryName }.sorted())
    }

    @Test
    fun aSubAlbumIsRenamed() {
        open()
        albumMenu("Rename")
        rule.onNodeWithTag("album_name").performTextReplacement("Sand")
        rule.onNodeWithText("OK").performClick()
        // The new name is read from the database entry for d2, not from the screen.
        waitFor { DirectoryRepository2.getInstance().queryFolderById(cr, "d2")?.directoryName == "Sand" }
    }

    @Test
    fun aSubAlbumMovesButNeverIntoItself() {
        open()
        albumMenu("Move")
        val picker = nextStarted()
        // The picker is told to leave out d2 itself, the album being moved, so it cannot be picked
        // as its own parent.
        assertEquals("d2", picker.getStringExtra("exclude_dir_id"))
        answer(picker, Intent().putExtra("dir_id", "d3").putExtra("dir_name", "Pets"))
        // Moving changes Beach's parentDirId from d1 to d3.
        waitFor { DirectoryRepository2.getInstance().queryFolderById(cr, "d2")?.parentDirId == "d3" }
    }

    @Test
    fun eachLockedSubAlbumAsksForItsOwnPassword() {
        // Both sub-albums are saved locked with the same password, so the test shows that
        // unlocking one does not carry over to the other.
        for ((name, id) in listOf("Snow" to "d4", "Sand" to "d5")) {
            val album = DirectoryInfo(directoryName = name, dirId = id, parentDirId = "d1", directoryType = "GALLERY", isLocked = true, dirPassword = "pw")
            DirectoryRepository2.getInstance().saveDirectory(cr, album, true)
        }
        open()
        albumMenu("Rename", "Snow")
        val lock = nextStarted()
        assertEquals(DirectoryLockActivity::class.java.name, lock.component?.className)
        // RESULT_OK with no data from the lock screen counts as unlocked, and the rename dialog
        // opens.
        answer(lock, null)
        rule.onNodeWithTag("album_name").assertExists()
        rule.onNodeWithText("Cancel").performClick()

        albumMenu("Rename", "Sand")
        // albumMenu already waited for idle, so the queue is read directly: renaming Sand starts
        // the lock screen again.
        assertEquals(DirectoryLockActivity::class.java.name, shadowOf(context as android.app.Application).nextStartedActivity?.component?.className)
    }

    @Test
    fun lockingAnAlbumLeadsAFreeUserToTheUpgradePage() {
        open()
        albumMenu("Set password")
        // No premium state is set up here, so "Set password" leads to UpgradeActivity instead of a
        // lock screen.
        assertEquals(UpgradeActivity::class.java.name, nextStarted().component?.className)
    }

    @Test
    fun selectedFilesGoToTheBin() {
        open()
        selectAll()
        rule.onNodeWithText("Delete").performClick()
        // The toolbar button and the dialog's confirm button both read "Delete", so the match is
        // limited to the node inside a dialog.
        rule.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
        waitFor { filesIn("d1").isEmpty() }
        // The three files leave d1 and appear in the recycled list instead.
        assertEquals(3, FileDbHelper.getInstance().getRecycledFiles(cr).size)
    }

    @Test
    fun selectedFilesAreExportedAndStayHidden() {
        open()
        selectAll()
        rule.onNodeWithText("Export").performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        // Export asks through a MaterialDialog, a View dialog outside the Compose tree, so it is
        // reached through ShadowDialog and its positive button clicked directly; copies go to
        // Pictures/Trips, named after the album.
        val folder = File(Environment.getExternalStorageDirectory(), "Pictures/Trips")
        waitFor { folder.list()?.size == 3 }
        assertEquals("a1.jpg", File(folder, "a1.jpg").readText())
        // The database still lists all 3 files in d1, so exporting keeps them hidden.
        assertEquals(3, filesIn("d1").size)
    }

    @Test
    fun selectedFilesAreUnhiddenIntoTheGallery() {
        GalleryStandIn.install()
        // Registers 1000 blocks, all free and available, for the external storage directory, so
        // StatFs queries on that path report space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000)
        open()
        selectAll()
        rule.onNodeWithText("Unhide").performClick()
        waitFor { filesIn("d1").isEmpty() }
        // Unhidden files land in DCIM/Trips, and a1.jpg keeps its content.
        assertEquals("a1.jpg", File(Environment.getExternalStorageDirectory(), "DCIM/Trips/a1.jpg").readText())
    }

    @Test
    fun theGridPagesInTheRestOfTheFilesOnScroll() {
        // 65 files are more than the 60 the grid first holds.
        open(files = 65)
        val ids = filesIn("d1").map { it.fileId!! }
        // IndexForKey maps an item key to its index in the grid, or to a negative value when
        // absent, so counting the album's file ids that have an index gives how many files the
        // grid holds as items.
        fun inGrid() = rule.onNode(hasScrollToIndexAction()).fetchSemanticsNode().config[SemanticsProperties.IndexForKey]
            .let { index -> ids.count { index(it) >= 0 } }
        assertEquals(60, inGrid())
        // Scrolling near the end of the first 60 makes the screen load the remaining 5.
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(63)
        waitFor { inGrid() == 65 }
    }

    @Test
    fun aFileOpensInThePreview() {
        open()
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(6)
        // Media tiles are found by a test tag starting with "media:", and the second one in the
        // tree is clicked.
        rule.onAllNodes(SemanticsMatcher("a media tile") { it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith("media:") == true })[1]
            .performClick()
        val preview = nextStarted()
        assertEquals("com.callalin.activities.media.MediaPreviewActivity", preview.component?.className)
        // The preview gets the clicked file's position, 1 for the second tile, and the album id
        // d1.
        assertEquals(1, preview.getIntExtra("pos", -1))
        assertEquals("d1", preview.getStringExtra("dir_id"))
    }

    @Test
    fun aSubAlbumGetsACoverChosenFromItsFiles() {
        // One file is hidden into Beach so the cover chooser has something to pick.
        open(beach = 1)
        albumMenu("Set cover")
        rule.onNodeWithText("Choose from the album").performClick()
        val chooser = nextStarted()
        assertEquals(AlbumCoverSelectionActivity::class.java.name, chooser.component?.className)
        val file = filesIn("d2").single()
        // The chosen file's record goes back under "selected_paths", and Beach's coverUrl becomes
        // that file's path.
        answer(chooser, Intent().putExtra("selected_paths", arrayListOf(file)))
        waitFor { DirectoryRepository2.getInstance().queryFolderById(cr, "d2")?.coverUrl == file.path }
    }

    @Test
    fun aSubAlbumIsDeletedAfterConfirming() {
        open()
        albumMenu("Delete")
        rule.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
        // The sub-album is gone once d1 has no sub-albums left.
        waitFor { DirectoryRepository2.getInstance().querySubDirectories(cr, "d1").isEmpty() }
    }
}
