/*
 * Restores a backup file as a foreground WorkManager job and reports start, errors and completion
 * to the app through broadcasts. The companion enqueues the job as unique work, passing the path
 * and a delete flag as input data, and cancels it by the same name. doWork marks RestoreSession
 * active and checks free space and archive integrity. It then tries FullRestoreEngine and falls
 * back to LegacyRestoreEngine when that result did not succeed, and it passes the restored
 * directory ids to DirectoryRepository2. Thrown errors become a user message plus a failure or
 * retry result, and every exit reaches RestoreSession.end in the finally block.
 */
package com.callalin.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import backup.FullRestoreEngine
import backup.LegacyRestoreEngine
import com.zenvaro.terence.sneaker.R
import app.directory.DirectoryRepository2
import app.helper.ExceptionReporter
import helper.RestoreSession
import app.helper.SneakerUtils
import app.helper.ZipIntegrityChecker
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.util.zip.ZipException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import storage.AppDirectories

class RestoreWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    /**
     * Builds the notification that keeps the worker in the foreground. From Android O the
     * low-importance channel must exist before a notification posted to it can be shown, so it is
     * created on each run under the same id.
     */
    private fun createForegroundInfo(): ForegroundInfo {
        val title = applicationContext.getString(R.string.restore_start)
        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "restore_worker_channel"

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                applicationContext.getString(R.string.backup_and_restore),
                NotificationManager.IMPORTANCE_LOW
            )
            notificationManager.createNotificationChannel(channel)
        }

        val notification = NotificationCompat.Builder(applicationContext, channelId)
            .setSmallIcon(R.drawable.ic_restore_white)
            .setContentTitle(title)
            .setOngoing(true)
            .build()

        // From Q the three-argument constructor also names the data-sync foreground service type;
        // older releases take only the id and notification, and both branches use the same id.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(
                105,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            ForegroundInfo(105, notification)
        }
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            // Promotion comes first so the long restore runs under the notification; if it throws,
            // the outer catch handles it like any other failure.
            setForeground(createForegroundInfo())
            RestoreSession.isRestoring = true
            RestoreSession.begin()

            // Without a path there is nothing to restore, so the job fails with no broadcast; the
            // finally block still ends the session.
            val backupPath = inputData.getString("backup_path") 
                ?: return@withContext Result.failure()
            val shouldDeleteBackup = inputData.getBoolean("should_delete_backup", false)
            
            val fileSize = File(backupPath).length()
            val availableSpace = SneakerUtils.getAvailableStorageSize()
            // More than one and a half times the backup's size must be free. A 200 MB file needs
            // over 300 MB, and exactly 300 MB is refused because the test is less-than-or-equal.
            // The multiplication happens before the integer division, so a 3-byte file gives a
            // threshold of 4.
            if (availableSpace <= fileSize * 3 / 2) {
                SneakerUtils.sendLocalBroadcastAction(applicationContext, "com.callalin_gif.secret_gallery.SPACE_NOT_ENOUGH")
                val errormap = mapOf("error_code" to "LOW_SPACE", "error_msg" to applicationContext.getString(R.string.space_not_enough))
                return@withContext RestoreSession.fail(applicationContext, errormap)
            }

            // Only an Invalid result stops the restore here; any other result goes on to the
            // engines.
            val integrityResult = ZipIntegrityChecker.validateBackupPath(backupPath, true)
            if (integrityResult is ZipIntegrityChecker.ValidationResult.Invalid) {
                Log.e("RestoreWorker", "Integrity check failed: ${integrityResult.detailMessage} - ${integrityResult.reason}")
                
                // The first keyword found in the reason picks the text. A message
                // containing several keywords maps to the earliest branch.
                val userFriendlyError = when {
                    integrityResult.reason.contains("Incomplete", ignoreCase = true) -> 
                        applicationContext.getString(R.string.restore_file_incomplete)
                    integrityResult.reason.contains("Corrupted", ignoreCase = true) -> 
                        applicationContext.getString(R.string.restore_file_corrupted)
                    integrityResult.reason.contains("Empty", ignoreCase = true) -> 
                        applicationContext.getString(R.string.restore_file_empty)
                    else -> applicationContext.getString(R.string.restore_file_invalid)
                }
                
                // DETAIL carries the checker's raw message next to the localized text, or an empty
                // string when it has none.
                val errormap = mapOf("error_code" to "INTEGRITY_CHECK_FAILED", "error_msg" to userFriendlyError,
                    "DETAIL" to (integrityResult.detailMessage ?: "")
                    )
                return@withContext RestoreSession.fail(applicationContext, errormap)
            }

            SneakerUtils.sendLocalBroadcastAction(applicationContext, "com.callalin_gif.secret_gallery.RESTORE_START")
            
            // Try new backup format first, then fall back to legacy
            val fullResult = try {
                // The callback only logs and broadcasts; the worker decides from the returned
                // result whether to fall back.
                FullRestoreEngine.restore(
                    applicationContext,
                    backupPath,
                    null
                ) { error ->
                    Log.e("RestoreWorker", "Restore error: ${error.message}", error)
                    // Checks run in order, so a message with both push back buffer and invalid
                    // magic gets the format text; an unmatched message passes through as is, and a
                    // null one becomes Restore error.
                    val userFriendlyError = when {
                        error.message?.contains("Push back buffer") == true -> {
                            "Backup file format error. Please try again or use a different backup."
                        }
                        error.message?.contains("Invalid magic") == true -> {
                            "Invalid backup file format."
                        }
                        error.message?.contains("Unsupported") == true -> {
                            "Unsupported backup version: ${error.message}"
                        }
                        else -> error.message ?: "Restore error"
                    }
                    val errormap = mapOf("error_code" to "RESTORE_ERROR", "error_msg" to userFriendlyError)
                    SneakerUtils.sendBroadcastWithExtras(
                        applicationContext,
                        "com.callalin_gif.secret_gallery.COMMON_ERROR",
                        errormap
                    )
                }
            } catch (e: Throwable) {
                Log.e("RestoreWorker", "Fatal restore error: ${e.message}", e)
                // Rethrowing sends the exception to the outer catch, so a throw here skips the
                // legacy fallback; only a result that did not succeed reaches the legacy engine.
                throw e
            }
            val restoreResult = if (fullResult.succeeded) {
                fullResult
            } else {
                // Try legacy format
                LegacyRestoreEngine.restore(
                    applicationContext,
                    backupPath,
                    null
                ) { error ->
                    val errormap = mapOf("error_code" to "LEGACY_RESTORE_ERROR", "error_msg" to (error.message ?: "legacy restore error"))
                    // Legacy errors use their own LEGACY_RESTORE_ERROR code, so a receiver sees
                    // which engine reported them.
                    SneakerUtils.sendBroadcastWithExtras(
                        applicationContext,
                        "com.callalin_gif.secret_gallery.COMMON_ERROR",
                        errormap
                    )
                }
            }
            
            // Notify the directory repository for every restored id
            restoreResult.dirIds.forEach { dirId ->
                DirectoryRepository2.getInstance().onDirectoryUpdated(
                    applicationContext.contentResolver, dirId, ""
                )
            }
            
            // The app directory is removed after every restore. The source backup is deleted only
            // on request, and only when a restore succeeded.
            SneakerUtils.deleteFileByPath(AppDirectories.getDataDirectory(applicationContext.packageName))
            // When neither engine succeeded, the directory updates above have already gone out for
            // whatever ids the result lists, and the generic invalid-file text is reported.
            if (!restoreResult.succeeded) {
                val errormap = mapOf("error_code" to "RESTORE_ERROR", "error_msg" to applicationContext.getString(R.string.restore_file_invalid))
                return@withContext RestoreSession.fail(applicationContext, errormap)
            }
            if (shouldDeleteBackup) {
                SneakerUtils.deleteFileByPath(backupPath)
            }
            SneakerUtils.sendBroadcastWithExtra(applicationContext, "com.callalin_gif.secret_gallery.RESTORE_COMPLETE", "progress", restoreResult.restoredCount.toString())

            RestoreSession.isRestoring = false
            return@withContext Result.success()

        } catch (th: Throwable) {
            // A cancelled or replaced restore is no error.
            if (th is CancellationException) throw th
            th.printStackTrace()
            Log.e("RestoreWorker", "Worker restore error: ${th.message}", th)
            
            ExceptionReporter.report(applicationContext, th, "RESTORE_FILE", emptyMap(), false)
            
            // Message checks run before type checks, so an EOFException whose message contains
            // Unsupported gets the unsupported-version text. The ZipException branch needs invalid
            // in the message; other zip errors reach the IOException branch, since ZipException
            // extends IOException.
            val userFriendlyError = when {
                th.message?.contains("Push back buffer") == true -> {
                    applicationContext.getString(R.string.restore_format_error)
                }
                th.message?.contains("Invalid magic") == true -> {
                    applicationContext.getString(R.string.restore_invalid_file)
                }
                th.message?.contains("Unsupported") == true -> {
                    "Unsupported backup version"
                }
                th.message?.contains("MAC verification failed") == true -> {
                    "Backup file is corrupted or tampered"
                }
                th is EOFException -> {
                    applicationContext.getString(R.string.restore_file_incomplete)
                }
                th.message?.contains("Unexpected end", ignoreCase = true) == true -> {
                    applicationContext.getString(R.string.restore_file_incomplete)
                }
                th is ZipException && th.message?.contains("invalid", ignoreCase = true) == true -> {
                    applicationContext.getString(R.string.restore_file_corrupted)
                }
                th is IOException -> {
                    "Failed to read backup file: ${th.message}"
                }
                else -> th.message ?: "Worker restore error"
            }
            
            val errormap = mapOf("error_code" to "WORKER_RESTORE_ERROR", "error_msg" to userFriendlyError, "HAS_ERROR_LOG" to "true")
            SneakerUtils.sendBroadcastWithExtras(
                applicationContext,
                "com.callalin_gif.secret_gallery.COMMON_ERROR",
                errormap
            )
            
            RestoreSession.isRestoring = false
            // The case-sensitive test on the chosen text decides the outcome: Backup file is
            // corrupted or tampered contains corrupted and fails for good, while Failed to read
            // backup file: disk busy contains none of the words and asks WorkManager to retry.
            // Texts from resources count only by the words they literally contain.
            return@withContext if (userFriendlyError.contains("format") || userFriendlyError.contains("Invalid") || 
                userFriendlyError.contains("Unsupported") || userFriendlyError.contains("corrupted")) {
                Result.failure()
            } else {
                Result.retry()
            }
        } finally {
            // Runs on every exit, including the early returns and a rethrown
            // CancellationException.
            RestoreSession.end()
        }
    }

    companion object {
        @JvmStatic
        fun enqueueRestore(context: Context, backupPath: String, shouldDeleteBackup: Boolean) {
            // NOT_REQUIRED puts no network constraint on the job, so it can start offline.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                .build()

            val inputData = workDataOf(
                "backup_path" to backupPath,
                "should_delete_backup" to shouldDeleteBackup
            )

            val workRequest = OneTimeWorkRequestBuilder<RestoreWorker>()
                .setInputData(inputData)
                .setConstraints(constraints)
                .addTag("restore_from_file_unique")
                .build()

            // REPLACE cancels any restore still queued or running under this name before the new
            // request runs, so only one restore is active at a time.
            WorkManager.getInstance(context.applicationContext).enqueueUniqueWork(
                "restore_from_file_unique",
                ExistingWorkPolicy.REPLACE,
                workRequest
            )
        }

        @JvmStatic
        fun cancelRestore(context: Context) {
            // A running doWork then receives CancellationException, which its catch rethrows
            // without an error broadcast; the finally block still ends the session.
            WorkManager.getInstance(context.applicationContext).cancelUniqueWork("restore_from_file_unique")
        }
    }
}
