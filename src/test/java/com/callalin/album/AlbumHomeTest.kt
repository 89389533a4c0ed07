/*
 * Exercises the album home of NewHomeActivity through its Compose UI. It covers creating, sorting,
 * renaming and deleting albums, refusing an empty name, gating a locked album behind
 * DirectoryLockActivity, and hiding picked files into an album. Helpers open the add-media menu,
 * fill in and confirm the name dialog, and poll with awaitText, which advances the main looper
 * between checks. Hand-offs to other screens are checked by reading the next started intent from
 * the Robolectric shadow and answering it with receiveResult. Only the lock screen is actually
 * built, to inspect its extras.
 */
package com.callalin.album

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import app.helper.MediaListStore
import app.helper.PreferenceStore
import com.callalin.activities.dir.compose.ComposeCustomDirPickerActivity
import com.callalin.activities.dir.compose.DirectoryDetailComposeActivity
import com.callalin.lock.dir.DirectoryLockActivity
import com.callalin.activities.media.MediaSelectionActivity
import com.callalin.activities.sneaker.NewHomeActivity
import com.callalin.data.repository.directory.DirectoryRepository
import com.callalin.info.MediaFileInfo
import com.callalin.lock.dir.DirectoryLockSetActivity
import com.callalin.presentation.viewmodels.AlbumViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import storage.AppDirectories
import java.io.File
import java.time.Duration

/** A click by its semantics action: the dialogs and menus are windows of their own. */
private fun SemanticsNodeInteraction.click() = performSemanticsAction(SemanticsActions.OnClick)

/** The album home, route `albums` of the home: albums the user makes, hides media into, locks. */
@RunWith(RobolectricTestRunner::class)
class AlbumHomeTest {
    @get:Rule
    val rule = createAndroidComposeRule<NewHomeActivity>()

    /** Lets the provider writes, their change notices and the debounced reload run. */
    private fun awaitText(text: String, present: Boolean = true) {
        // Polls for up to ten seconds. The present flag lets the same loop wait for a text to
        // vanish, as after a menu closes or an album is deleted.
        rule.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present
        }
    }

    /** The node of a dialog or menu: windows opened later come last. */
    private fun last(text: String): SemanticsNodeInteraction {
        val nodes = rule.onAllNodesWithText(text)
        // Index size - 1 picks the newest match. With zero matches the index is -1 and the lookup
        // fails the test.
        return nodes[nodes.fetchSemanticsNodes().size - 1]
    }

    private fun menu(item: String) {
        // Index 0 is the menu anchor. The same label can also appear as an item in the opened
        // menu, and last() picks that one.
        rule.onAllNodesWithText("Add media")[0].click()
        last(item).click()
    }

    private fun createAlbum(name: String) {
        menu("Create album")
        // onNode requires exactly one node with a text action, which here is the name field of the
        // dialog just opened.
        rule.onNode(hasSetTextAction()).performTextInput(name)
        last("Confirm").click()
        // Waits until the new album shows in the list, so the next action sees it.
        awaitText(name)
    }

    private fun options(albumIndex: Int, action: String) {
        // albumIndex counts the options buttons in on-screen order, so its meaning depends on the
        // current sort.
        rule.onAllNodesWithTag("album_options")[albumIndex].click()
        rule.onNodeWithText(action).click()
    }

    @Test
    fun twoAlbumsAreListedSortedAndOneIsRenamedAndOneTrashed() {
        // Beta is created before Alpha, so the A–Z sort has to reorder them for the position check
        // to pass.
        createAlbum("Beta")
        createAlbum("Alpha")
        rule.onNodeWithTag("album_menu").click()
        rule.onNodeWithText("Sort").click()
        rule.onNodeWithText("Name (A–Z)").click()
        // The sort option's text disappearing means the sort menu has closed.
        awaitText("Name (A–Z)", present = false)
        val top = { name: String -> rule.onNodeWithText(name).fetchSemanticsNode().boundsInRoot.top }
        assertTrue(top("Alpha") <= top("Beta"))
        // Name A–Z is expected to be stored as 0. The default of 3 makes the check fail if nothing
        // was saved.
        assertEquals(0, PreferenceStore.getInstance().getInt(AlbumViewModel.SORT_MODE_KEY, 3))

        // After the sort Alpha sits at index 0 and Beta at 1, so this renames Beta.
        options(1, "Rename")
        rule.onNode(hasSetTextAction()).performTextReplacement("Beta2")
        last("Confirm").click()
        awaitText("Beta2")

        // Index 0 is still Alpha, which is deleted, leaving only Beta2.
        options(0, "Delete")
        last("Confirm").click()
        awaitText("Alpha", present = false)
        awaitText("Beta2")
    }

    @Test
    fun anEmptyAlbumNameIsRefused() {
        menu("Create album")
        last("Confirm").click()
        awaitText("The album name cannot be empty")
        // A refused name creates no album, so no options button exists.
        assertTrue(rule.onAllNodesWithTag("album_options").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun aLockedAlbumAsksForItsPasswordBeforeOpening() {
        createAlbum("Secret")
        // single() relies on Secret being the only album created in this test.
        val dirId = GlobalContext.get().get<DirectoryRepository>().let { repo ->
            kotlinx.coroutines.runBlocking { repo.getAllDirectories(rule.activity).getOrThrow().single().dirId }
        }
        // what the album home does with DirectoryLockSetActivity's answer
        GlobalContext.get().get<DirectoryRepository>()
            .setDirectoryPassword(rule.activity, dirId, DirectoryLockSetActivity.digest("4321"))
        // Waits until Secret is listed and no node reads just S. The test uses this as the sign
        // that the row has re-rendered after the password was set.
        rule.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            rule.onAllNodesWithText("Secret").fetchSemanticsNodes().isNotEmpty() &&
                rule.onAllNodesWithText("S").fetchSemanticsNodes().isEmpty()
        }

        rule.onNodeWithText("Secret").click()
        val home = shadowOf(rule.activity)
        val lockIntent = home.nextStartedActivityForResult.intent
        assertEquals(DirectoryLockActivity::class.java.name, lockIntent.component?.className)

        val lock = Robolectric.buildActivity(DirectoryLockActivity::class.java, lockIntent).setup().get()
        // The lock screen receives the stored digest, not the plain 4321.
        assertEquals(DirectoryLockSetActivity.digest("4321"), lock.intent.getStringExtra("lock_dir_password"))

        // An OK from the lock screen should lead the home on to the album detail screen.
        home.receiveResult(lockIntent, Activity.RESULT_OK, null)
        rule.waitForIdle()
        assertEquals(DirectoryDetailComposeActivity::class.java.name, home.nextStartedActivity.component?.className)
    }

    @Test
    fun twoPickedFilesAreHiddenIntoTheChosenAlbum() {
        createAlbum("Trips")
        menu("Add media")
        val home = shadowOf(rule.activity)
        val pickIntent = home.nextStartedActivityForResult.intent
        assertEquals(MediaSelectionActivity::class.java.name, pickIntent.component?.className)

        // Real files are written in the cache so the test can check afterwards that they were
        // moved.
        val picked = (1..2).map { i ->
            MediaFileInfo().apply {
                path = File(rule.activity.cacheDir, "pick$i.jpg").apply { writeText("photo $i") }.absolutePath
                name = "pick$i.jpg"
            }
        }
        // The selection is handed over by a session id from MediaListStore rather than inside the
        // intent.
        val session = MediaListStore.storeMediaList(picked)
        home.receiveResult(pickIntent, Activity.RESULT_OK, Intent().putExtra("selected_media_session_id", session))
        // The album picker starts only after the selection has been processed, so the test idles
        // until a new started-for-result intent is queued.
        rule.waitUntil(5_000) {
            shadowOf(Looper.getMainLooper()).idle()
            home.peekNextStartedActivityForResult() != null
        }
        val albumIntent = home.nextStartedActivityForResult.intent
        assertEquals(ComposeCustomDirPickerActivity::class.java.name, albumIntent.component?.className)

        val dirId = kotlinx.coroutines.runBlocking {
            GlobalContext.get().get<DirectoryRepository>().getAllDirectories(rule.activity).getOrThrow().single().dirId
        }
        home.receiveResult(albumIntent, Activity.RESULT_OK, Intent().putExtra("dir_id", dirId).putExtra("dir_name", "Trips"))
        awaitText("2 items")

        // Contents identify the hidden copies whatever names they are given, and the originals
        // must no longer exist.
        val hidden = File(AppDirectories.getHiddenFileDir()).listFiles()!!
        assertEquals(setOf("photo 1", "photo 2"), hidden.map { it.readText() }.toSet())
        assertTrue(picked.none { File(it.path).exists() })
    }
}
