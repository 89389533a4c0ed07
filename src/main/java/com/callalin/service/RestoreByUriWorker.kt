/*
 * Restores a backup given as a content URI inside a WorkManager coroutine worker, running on the
 * IO dispatcher as a foreground service with an ongoing notification. startRestore enqueues the
 * work with the URI and a delete flag as input, and cancelRestore cancels it by the same unique
 * name. doWork reads the file size, checks free space and zip integrity, then runs
 * FullRestoreEngine and falls back to LegacyRestoreEngine when that returns an unsuccessful
 * result. It then refreshes the restored directories and broadcasts completion. It shares the
 * RestoreSession.isRestoring flag and RestoreWakeLock with other code, and reports failures as
 * COMMON_ERROR broadcasts with a failure or retry result.
 */
package com.callalin.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.net.toUri
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.zenvaro.terence.sneaker.R
import app.directory.DirectoryRepository2
import app.helper.ExceptionReporter
import backup.FullRestoreEngine
import backup.LegacyRestoreEngine
import helper.RestoreSession
import helper.RestoreWakeLock
import app.helper.SneakerUtils
import app.helper.ZipIntegrityChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import restore.RestoreResult
import storage.AppDirectories
import java.io.EOFException
import java.io.IOException
import java.util.zip.ZipException

/**
 * The input keys backup_uri and should_delete_backup are written in startRestore and read in
 * doWork, so both places must use the same spelling.
 */
class RestoreByUriWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {
    
    companion object {
        private const val TAG = "RestoreByUriWorker"
        /**
         * Used both as the unique work name and as the request tag, so enqueueing and cancelling
         * address the same work.
         */
        private const val WORK_NAME = "restore_from_uri_unique"
        private const val CHANNEL_ID = "restore_by_uri_worker_channel"
        /**
         * The same id is passed to ForegroundInfo on both SDK branches.
         */
        private const val NOTIFICATION_ID = 106

        @JvmStatic
        fun startRestore(context: Context, uriString: String, shouldDeleteBackup: Boolean) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                .build()

            val inputData = Data.Builder()
                .putString("backup_uri", uriString)
                .putBoolean("should_delete_backup", shouldDeleteBackup)
                .build()

            val workRequest = OneTimeWorkRequest.Builder(RestoreByUriWorker::class.java)
                .setInputData(inputData)
                .setConstraints(constraints)
                .addTag(WORK_NAME)
                .build()

            // REPLACE cancels any restore still queued or running under WORK_NAME and starts this
            // one, so at most one restore by URI is active at a time.
            WorkManager.getInstance(context.applicationContext)
                .enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, workRequest)
        }

        @JvmStatic
        fun cancelRestore(context: Context) {
            // Cancelling a running worker cancels its coroutine, so doWork's finally block still
            // releases the wake lock.
            WorkManager.getInstance(context.applicationContext).cancelUniqueWork(WORK_NAME)
        }

        /**
         * Reports an error from the current restore path.
         */
        private fun handleRestoreError(worker: RestoreByUriWorker, e: Throwable) {
            Log.e(TAG, "Restore error: ${e.message}", e)

            // The first matching substring wins, so a message containing both "Invalid magic" and
            // "Unsupported" gets the invalid-format text. An unmatched message is passed through
            // as is, and a null message becomes "Restore error".
            val userFriendlyError = when {
                e.message?.contains("Push back buffer") == true ->
                    "Backup file format error. Please try again or use a different backup."
                e.message?.contains("Invalid magic") == true ->
                    "Invalid backup file format."
                e.message?.contains("Unsupported") == true ->
                    "Unsupported backup version: ${e.message}"
                else -> e.message ?: "Restore error"
            }

            val errorData = mapOf(
                "error_code" to "RESTORE_ERROR",
                "error_msg" to userFriendlyError
            )

            SneakerUtils.sendBroadcastWithExtras(
                worker.applicationContext,
                "com.callalin_gif.secret_gallery.COMMON_ERROR",
                errorData
            )
        }

        /**
         * Reports an error from the legacy restore path.
         */
        private fun handleLegacyRestoreError(worker: RestoreByUriWorker, e: Throwable) {
            val errorData = mapOf(
                "error_code" to "LEGACY_RESTORE_ERROR",
                "error_msg" to (e.message ?: "legacy restore error")
            )
            SneakerUtils.sendBroadcastWithExtras(
                worker.applicationContext,
                "com.callalin_gif.secret_gallery.COMMON_ERROR",
                errorData
            )
        }
    }
    
    /**
     * Channels exist only from API 26, hence the version check. The three-argument ForegroundInfo
     * with a service type is used only from API 29.
     */
    private fun buildForegroundInfo(): ForegroundInfo {
        val title = applicationContext.getString(R.string.restore_start)
        val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                applicationContext.getString(R.string.backup_and_restore),
                NotificationManager.IMPORTANCE_LOW
            )
            notificationManager.createNotificationChannel(channel)
        }

        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_restore_white)
            .setContentTitle(title)
            .setOngoing(true)
            .build()

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            ForegroundInfo(
                NOTIFICATION_ID,
                notification
            )
        }
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // A missing URI returns before the try block, so the flag, the wake lock and the finally
        // block are never reached.
        val backupUri = inputData.getString("backup_uri") ?: return@withContext Result.failure()
        val shouldDeleteBackup = inputData.getBoolean("should_delete_backup", false)
        // Declared outside the try so the outer catch can report it as FileSize.
        var size = 0L

        try {
            // Set as foreground service
            val foregroundInfo = buildForegroundInfo()
            setForeground(foregroundInfo)
            // Every exit path below sets isRestoring back to false itself; the finally block only
            // releases the wake lock.
            RestoreSession.isRestoring = true

            RestoreWakeLock.acquire()

            val uri = backupUri.toUri()

            // Check available storage
            try {
                // A null descriptor leaves size at 0. A length of
                // AssetFileDescriptor.UNKNOWN_LENGTH (-1) is stored as is.
                applicationContext.contentResolver.openAssetFileDescriptor(uri, "r")?.use {
                    size = it.length
                }
            } catch (e: Throwable) {
                // Size stays 0 when the file length cannot be read
            }

            // Free space must exceed 1.5 times the backup size. For example, a 200 MB file needs
            // more than 300 MB free, and exactly 300 MB fails. With size 0, or -1 (where -3/2
            // truncates to -1), the check fails only when the reported free space is at or below
            // that value.
            if (SneakerUtils.getAvailableStorageSize() <= size * 3 / 2) {
                SneakerUtils.sendLocalBroadcastAction(
                    applicationContext,
                    "com.callalin_gif.secret_gallery.SPACE_NOT_ENOUGH"
                )
                val errorData = mapOf(
                    "error_code" to "LOW_SPACE",
                    "error_msg" to applicationContext.getString(R.string.space_not_enough)
                )
                // The value RestoreSession.fail returns becomes the worker's Result.
                return@withContext RestoreSession.fail(applicationContext, errorData)
            }

            // Validate backup integrity before attempting restore
            val validationResult = ZipIntegrityChecker.validateBackupUri(applicationContext, uri, true)
            // Only an Invalid result stops the restore; any other result continues.
            if (validationResult is ZipIntegrityChecker.ValidationResult.Invalid) {
                Log.e(TAG, "Integrity check failed: ${validationResult.detailMessage} - ${validationResult.reason}")

                // Reasons are matched case-insensitively in this order, and any reason that
                // matches none of them gets the generic invalid-file text.
                val errorMessage = when {
                    validationResult.reason.contains("Incomplete", ignoreCase = true) ->
                        applicationContext.getString(R.string.restore_file_incomplete)
                    validationResult.reason.contains("Corrupted", ignoreCase = true) ->
                        applicationContext.getString(R.string.restore_file_corrupted)
                    validationResult.reason.contains("Empty", ignoreCase = true) ->
                        applicationContext.getString(R.string.restore_file_empty)
                    else -> applicationContext.getString(R.string.restore_file_invalid)
                }

                val errorData = mapOf(
                    "error_code" to "INTEGRITY_CHECK_FAILED",
                    "error_msg" to errorMessage,
                    "DETAIL" to (validationResult.detailMessage ?: "")
                )
                return@withContext RestoreSession.fail(applicationContext, errorData)
            }

            // Sent only after the space and integrity checks pass, so receivers see it only for
            // runs that reach a restore engine.
            SneakerUtils.sendLocalBroadcastAction(
                applicationContext,
                "com.callalin_gif.secret_gallery.RESTORE_START"
            )

            // Try current restore first, fall back to legacy if it fails
            val restoreResult: RestoreResult = try {
                // Errors this engine passes to onError become broadcasts through
                // handleRestoreError, while the engine still returns its own result.
                FullRestoreEngine.restore(
                    applicationContext,
                    uri,
                    null,
                    onError = { e -> handleRestoreError(this@RestoreByUriWorker, e) }
                )
            } catch (e: Throwable) {
                Log.e(TAG, "Fatal restore error: ${e.message}", e)
                // A thrown error skips the legacy fallback and goes straight to the outer catch.
                // Only a returned result with succeeded false reaches LegacyRestoreEngine.
                throw e
            }

            // The legacy restorer reads the same uri again. Its result replaces the current one
            // entirely, including album ids and count.
            val finalResult = if (!restoreResult.succeeded) {
                // Errors this engine passes to onError become LEGACY_RESTORE_ERROR broadcasts.
                LegacyRestoreEngine.restore(
                    applicationContext,
                    uri,
                    null,
                    onError = { e -> handleLegacyRestoreError(this@RestoreByUriWorker, e) }
                )
            } else {
                restoreResult
            }

            // Refresh directory data for all restored albums
            for (dirId in finalResult.dirIds) {
                // Called once per restored directory id. If finalResult.dirIds is empty, no
                // refresh happens.
                DirectoryRepository2.getInstance()
                    .onDirectoryUpdated(applicationContext.contentResolver, dirId, "")
            }

            val packageName = applicationContext.packageName
            // The data directory is deleted whether or not either engine succeeded, but not when
            // an earlier step threw.
            SneakerUtils.deleteFileByPath(AppDirectories.getDataDirectory(packageName))
            // Neither engine restored anything: the backup is kept and the failure shown.
            if (!finalResult.succeeded) {
                val errorData = mapOf(
                    "error_code" to "RESTORE_ERROR",
                    "error_msg" to applicationContext.getString(R.string.restore_file_invalid)
                )
                // The source file is not deleted on this path.
                return@withContext RestoreSession.fail(applicationContext, errorData)
            }

            // Delete source file if requested
            if (shouldDeleteBackup) {
                // The source is deleted only after a restore succeeded and the directory refresh
                // finished without throwing, so a retried run can still read it.
                SneakerUtils.deleteUri(uri)
            }
            // Notify UI that restore is complete
            SneakerUtils.sendBroadcastWithExtra(
                applicationContext,
                "com.callalin_gif.secret_gallery.RESTORE_COMPLETE",
                "progress",
                finalResult.restoredCount.toString()
            )

            // The completion broadcast above carries restoredCount as a string in the progress
            // extra. The flag is cleared only after that broadcast is sent.
            RestoreSession.isRestoring = false
            return@withContext Result.success()

        } catch (e: Throwable) {
            e.printStackTrace()
            Log.e(TAG, "Worker restore error: ${e.message}", e)

            // Bug report
            val extra = mapOf(
                "BackupUri" to backupUri,
                "ShouldDelete" to shouldDeleteBackup.toString(),
                "FileSize" to "${size / 1024 / 1024}MB"
            )
            // FileSize uses integer division, so 1,572,864 bytes reports 1MB and anything under 1
            // MiB, including an unknown length, reports 0MB.
            ExceptionReporter.report(applicationContext, e, "RESTORE_URI", extra, sendToServer = false)

            // Message substrings are checked before exception types, so an EOFException whose
            // message contains "Invalid magic" gets the invalid-file text rather than the
            // incomplete-file text.
            val userFriendlyError = when {
                e.message?.contains("Push back buffer") == true ->
                    applicationContext.getString(R.string.restore_format_error)
                e.message?.contains("Invalid magic") == true ->
                    applicationContext.getString(R.string.restore_invalid_file)
                e.message?.contains("Unsupported") == true ->
                    "Unsupported backup version"
                e.message?.contains("MAC verification failed") == true ->
                    "Backup file is corrupted or tampered"
                // EOFException and ZipException are both IOExceptions, so they must be tested
                // before the general IOException branch or they would never be reached.
                e is EOFException ->
                    applicationContext.getString(R.string.restore_file_incomplete)
                e.message?.contains("Unexpected end", ignoreCase = true) == true ->
                    applicationContext.getString(R.string.restore_file_incomplete)
                e is ZipException && e.message?.contains("invalid", ignoreCase = true) == true ->
                    applicationContext.getString(R.string.restore_file_corrupted)
                e is IOException ->
                    "Failed to read backup file: ${e.message}"
                else -> e.message ?: "Worker restore error"
            }

            val errorData = mapOf(
                "error_code" to "WORKER_RESTORE_ERROR",
                "error_msg" to userFriendlyError,
                "HAS_ERROR_LOG" to "true"
            )

            SneakerUtils.sendBroadcastWithExtras(
                applicationContext,
                "com.callalin_gif.secret_gallery.COMMON_ERROR",
                errorData
            )

            RestoreSession.isRestoring = false

            // The check runs on the final message, case-sensitively, so the resource-based texts
            // count only if their wording contains one of these words. For example, a ZipException
            // "invalid CEN header" maps to restore_file_corrupted, whose text decides failure or
            // retry. "Unsupported backup version" always fails, and "Backup file is corrupted or
            // tampered" always fails through its "corrupted".
            val isFormatError = userFriendlyError.contains("format")
                    || userFriendlyError.contains("Invalid")
                    || userFriendlyError.contains("Unsupported")
                    || userFriendlyError.contains("corrupted")
            
            // Format-type errors fail permanently; other errors are retried
            return@withContext if (isFormatError) {
                Result.failure()
            } else {
                // A retry runs doWork again from the start, including the space and integrity
                // checks. The source is still present, because it is deleted only on success.
                Result.retry()
            }
        } finally {
            // Runs on every exit from the try block, including the early fail returns and
            // cancellation, but not after the missing-URI return, which sits outside the try.
            RestoreWakeLock.release()
        }
    }
}
