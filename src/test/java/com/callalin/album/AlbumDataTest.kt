package com.callalin.album

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.callalin.data.repository.directory.DirectoryRepository
import com.callalin.info.MediaFileInfo
import com.callalin.provider.domain.DirectoryInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import repository.FileRepository
import storage.AppDirectories
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AlbumDataTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun albumsAndHiddenFilesAreKeptInTheProvider() = runBlocking {
        val repository = DirectoryRepository()
        repository.createDirectory(context, DirectoryInfo(directoryName = "Trips", dirId = "d1", directoryType = "GALLERY"))
        repository.createDirectory(context, DirectoryInfo(directoryName = "Pets", dirId = "d2", directoryType = "GALLERY"))
        awaitExecutor(repository)

        val picked = (1..2).map { i ->
            MediaFileInfo().apply {
                path = File(context.cacheDir, "pick$i.jpg").apply { writeText("photo $i") }.absolutePath
                name = "pick$i.jpg"
            }
        }
        assertEquals(2, FileRepository().hideFiles(context, "d2", picked).getOrThrow())

        val albums = repository.getAllDirectories(context).getOrThrow()
        assertEquals(listOf("Trips", "Pets"), albums.map { it.directoryName })
        assertEquals(2, albums.first { it.dirId == "d2" }.fileCount)
        assertEquals(2, File(AppDirectories.getHiddenFileDir()).listFiles()!!.size)
        assertTrue(picked.none { File(it.path).exists() })
    }

    private fun awaitExecutor(repository: DirectoryRepository) {
        val done = java.util.concurrent.CountDownLatch(1)
        repository.serialExecutor.execute { done.countDown() }
        done.await()
    }
}
