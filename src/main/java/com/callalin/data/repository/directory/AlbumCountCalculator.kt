/*
 * Computes an album's displayed counts and writes them into the passed DirectoryInfo. fill first
 * runs the repository's remote-only count migration, then queries local file and sub-directory
 * counts. Cloud-only entries are added only when isCloudActive (logged in and not a free user)
 * holds and the album syncs to cloud.
 */
package com.callalin.data.repository.directory

import android.content.Context

import com.callalin.provider.domain.DirectoryInfo

import app.directory.DirectoryRepository2
import app.directory.FileDbHelper

import app.helper.PremiumHelper
import app.helper.UserHelper

object AlbumCountCalculator {
    /** Updates the album's sub-album and file counts and returns its local file count. */
    fun fill(context: Context, directoryInfo: DirectoryInfo, cloudAvailable: Boolean = isCloudActive(context)): Int {
        val cr = context.contentResolver
        val directoryRepository = DirectoryRepository2.getInstance()
        directoryRepository.migrateRemoteOnlyCount(cr)
        val localCount = FileDbHelper.getInstance().countFiles(cr, directoryInfo.dirId)
        val subDirectoryCount = directoryRepository.getSubdirectoryCount(cr, directoryInfo.dirId)
        // A negative stored count is clamped, so remoteOnlyCount -2 contributes 0.
        val remoteOnlyCount = if (cloudAvailable && directoryInfo.isSyncToCloud) directoryInfo.remoteOnlyCount.coerceAtLeast(0) else 0
        directoryInfo.subAlbumCount = subDirectoryCount
        // fileCount also counts sub-albums: 5 local, 3 remote-only and 2 sub-albums give 10, while
        // the method returns only 5.
        directoryInfo.fileCount = localCount + remoteOnlyCount + subDirectoryCount
        return localCount
    }

    fun isCloudActive(context: Context): Boolean {
        return UserHelper.isLoggedIn(context) && !PremiumHelper.isFreeUser(context)
    }
}
