package com.callalin.account

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.api.ApiClient
import app.helper.PremiumHelper
import com.callalin.data.repository.directory.DirectoryRepository
import com.callalin.entity.request.AddDirectoryRequest
import com.callalin.presentation.viewmodels.AlbumViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import repository.FileRepository

/**
 * Cloud album sync: an album made on the album home goes to the server only for a super-premium
 * user, which billing never grants; the album calls behind the login check alone do reach it.
 */
@RunWith(RobolectricTestRunner::class)
class CloudAlbumSyncTest {
    private val server = StandIn.server
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val repository = DirectoryRepository()

    private fun localAlbum(name: String) =
        runBlocking { repository.getAllDirectories(app).getOrThrow() }.firstOrNull { it.directoryName == name }

    @Test
    fun anUnpaidUsersNewAlbumStaysLocalAndItsRenameReachesTheServer() {
        StandIn.logIn("cal@example.com")
        val home = AlbumViewModel(app, repository, FileRepository())
        home.createAlbum(app, "Trips")
        assertTrue(StandIn.awaitMain { localAlbum("Trips") != null })
        assertFalse(PremiumHelper.isSuperPremium(app))
        assertTrue(server.directoriesOf("cal@example.com").isEmpty())

        // the album as a paid device of the same user would have put it on the server
        val album = localAlbum("Trips")!!
        ApiClient.getApiService().uploadDirectory(AddDirectoryRequest().apply { dirId = album.dirId; directoryName = "Trips"; state = 1 }).execute()
        home.renameAlbum(album, "Trips 2024", app)
        assertTrue(StandIn.awaitMain {
            server.directoriesOf("cal@example.com")[album.dirId]?.get("directoryName")?.asString == "Trips 2024"
        })
    }
}
