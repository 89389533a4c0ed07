/*
 * Runs a background WorkManager job that goes through a list of stored item ids, downloads each
 * item that has no local path, and then exports or unhides it. Progress is saved to a JSON file
 * and copied to a StateFlow and a notification. startFollowUp checks the input, the network, that
 * no other job is running and that there is enough storage. It then writes the first snapshot,
 * posts the notification and enqueues unique work. doWork reloads that snapshot, so the save must
 * come before enqueueing. Every progress step goes through showProgress, which saves under a
 * shared lock and reposts the notification; clearJob removes the file, the flow value and both
 * notifications.
 */
package com.callalin.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.directory.FileDbHelper
import app.helper.SneakerUtils
import com.zenvaro.terence.sneaker.R
import com.callalin.file.upload.FileSyncManager
import com.callalin.provider.domain.HiddenFileInfo
import downloader.RemoteFileDownloader
import model.FileMode
import repository.FileRepository
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import job.JobItem
import job.JobSnapshot

/**
 * The worker takes all of its job description from the saved snapshot file, not from input data,
 * so the request built in startFollowUp carries no parameters.
 */
class CloudFollowUpWorker(appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params) {
    /**
     * Called once per item through exportItemSuspend or unhideItemSuspend, each time with a
     * single-item list.
     */
    private val repository = FileRepository()
    private val notificationManager =
        appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    companion object {
        /**
         * Guards the job file and stateFlow together, so a load never reads a file that
         * saveSnapshot is half-way through writing, and the flow always matches the last file
         * written.
         */
        private val lock = Any()

        /**
         * Holds the last snapshot saved in this process, or null after clearJob; loadSnapshot does
         * not set it, so it stays null until a save happens in this process.
         */
        val stateFlow: MutableStateFlow<JobSnapshot?> = MutableStateFlow(null)

        /**
         * Blocks on the future from getWorkInfosForUniqueWork, so call it off the main thread; any
         * enqueued, blocked or running work under the unique name counts as running.
         */
        fun isRunning(context: Context): Boolean {
            val workManager = WorkManager.getInstance(context.applicationContext)
            val workInfos = workManager.getWorkInfosForUniqueWork("cloud_follow_up").get()
            for (workInfo in workInfos) {
                if (!workInfo.state.isFinished) {
                    return true
                }
            }
            return false
        }

        /**
         * Checks run in a fixed order (no ids, offline, already running, not enough space), and
         * the first one that fails decides the result; the job starts only if all of them pass.
         * The whole body runs on IO because of the blocking WorkManager query and the file writes.
         */
        suspend fun startFollowUp(
            context: Context,
            action: String,
            directoryId: String,
            itemIds: List<String>,
            unhideMode: String?
        ): StartResult {
            return withContext(Dispatchers.IO) {
                // Blank ids are dropped but duplicates are kept, so a repeated id is processed
                // twice.
                val ids = ArrayList<String>()
                for (itemId in itemIds) {
                    if (!itemId.isBlank()) {
                        ids.add(itemId)
                    }
                }
                if (ids.isEmpty()) {
                    return@withContext StartResult.NothingToDo
                }
                if (!SneakerUtils.isNetworkAvailable(context)) {
                    return@withContext StartResult.Offline
                }
                val applicationContext = context.applicationContext
                val workInfos = WorkManager.getInstance(applicationContext)
                    .getWorkInfosForUniqueWork("cloud_follow_up").get()
                // Returning here keeps a running job's snapshot file from being overwritten by the
                // saveSnapshot call below; the KEEP policy alone would ignore the new request only
                // after that file had already been replaced.
                for (workInfo in workInfos) {
                    if (!workInfo.state.isFinished) {
                        return@withContext StartResult.AlreadyRunning
                    }
                }
                if (!hasEnoughSpace(applicationContext, action, ids)) {
                    return@withContext StartResult.NotEnoughSpace
                }
                // A null mode is stored as ORIGINAL; at run time parseUnhideMode also maps any
                // name it does not know to ORIGINAL.
                val modeName = unhideMode ?: "ORIGINAL"
                // Index starts at 0 and the notification coerces it to 1; for three ids the
                // snapshot has total 3, remaining 3 and three pending items.
                val snapshot = JobSnapshot(
                    "running",
                    action,
                    directoryId,
                    modeName,
                    0,
                    ids.size,
                    0,
                    0,
                    0,
                    ids.size,
                    0L,
                    ids.map { itemId -> JobItem(itemId, "pending") }
                )
                // Must come before enqueueing: doWork returns failure at once when loadSnapshot
                // finds no file.
                saveSnapshot(applicationContext, snapshot)

                // Expedited when quota allows and ordinary work otherwise; the network constraint
                // still holds the run until a connection exists, even though connectivity was
                // checked above.
                val workRequest = OneTimeWorkRequest.Builder(CloudFollowUpWorker::class.java)
                    .setConstraints(
                        Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                    )
                    .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                    .addTag("cloud_follow_up")
                    .build()

                val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Passing workRequest.id gives this first notification a working cancel action;
                // the worker later posts under the same id 107, so its foreground notification
                // replaces this one.
                manager.notify(107,
                    buildNotification(applicationContext, snapshot, workRequest.id)
                        .build()
                )

                WorkManager.getInstance(applicationContext)
                    .enqueueUniqueWork("cloud_follow_up", ExistingWorkPolicy.KEEP, workRequest)
                StartResult.Started
            }
        }

        fun clearJob(context: Context) {
            synchronized(lock) {
                // Deleting the file means a later doWork or loadSnapshot sees no job; both
                // notification ids are cancelled because the finished state lives under 108 and
                // the running state under 107.
                jobFile(context).delete()
                stateFlow.value = null
                val manager =
                    context.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.cancel(108)
                manager.cancel(107)
            }
        }

        fun loadSnapshot(context: Context): JobSnapshot? {
            synchronized(lock) {
                val file = jobFile(context)
                if (file.exists()) {
                    // A missing file or any parse error, such as truncated JSON, yields null;
                    // missing keys are filled with defaults by parseSnapshot.
                    return try {
                        parseSnapshot(JSONObject(file.readText()))
                    } catch (e: Exception) {
                        null
                    }
                }
                return null
            }
        }

        fun saveSnapshot(context: Context, snapshot: JobSnapshot) {
            synchronized(lock) {
                val file = jobFile(context)
                // Writing to a temp file first and then renaming it keeps a partial write from
                // replacing the previous good file whenever the rename succeeds.
                val tempFile = File(context.filesDir, "cloud_follow_up_job.json.tmp")
                tempFile.writeText(toJson(snapshot).toString())
                // Fall back to copying the contents when the old file cannot be replaced
                if (file.exists() && !file.delete()) {
                    file.writeText(tempFile.readText())
                    tempFile.delete()
                } else if (!tempFile.renameTo(file)) {
                    file.writeText(tempFile.readText())
                    tempFile.delete()
                }
                // The flow is updated only after the file write, still under the lock.
                stateFlow.value = snapshot
            }
        }

        fun buildNotification(
            context: Context,
            snapshot: JobSnapshot,
            uuid: UUID?
        ): NotificationCompat.Builder {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Runs on every call; creating a channel whose id already exists does not change the
            // sound and vibration settings it was first created with.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    "cloud_follow_up_v2",
                    context.getString(R.string.cloud_follow_up_notification_channel),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                channel.setSound(null, null)
                channel.enableVibration(false)
                manager.createNotificationChannel(channel)
            }
            val running = snapshot.phase == "running"
            val contentTitle = if (running) buildRunningText(
                context,
                snapshot
            ) else buildStatusText(context, snapshot)
            // While running, the text shows position and percent, e.g. index 2, total 5, percent
            // 40 gives "2/5  40%", and percent 0 gives just "2/5"; otherwise it shows the status
            // text again.
            val contentText = if (running) "${
                snapshot.index.coerceAtLeast(1)
            }/${snapshot.total.coerceAtLeast(1)}${
                if (snapshot.percent > 0) {
                    "  ${snapshot.percent}%"
                } else {
                    ""
                }
            }" else buildTitle(context, snapshot)
            // Without a launch intent the notification gets no content intent and tapping it does
            // nothing.
            var intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            val pendingIntent =
                if (intent != null) {
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                } else null

            val builder = NotificationCompat.Builder(context, "cloud_follow_up_v2")
                .setSmallIcon(R.drawable.ic_cloud_download)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
                .setOnlyAlertOnce(true)
                .setOngoing(running)
                .setAutoCancel(!running)

            if (running) {
                // The bar is indeterminate while percent is 0 or below, e.g. before a download
                // reports progress; percent 37 shows a fixed bar at 37 of 100.
                builder.setProgress(
                    100,
                    snapshot.percent.coerceIn(0, 100),
                    snapshot.percent <= 0
                )
                if (uuid != null) {
                    // The cancel action stops the work through WorkManager, which makes isStopped
                    // true in doWork and leads into its cancellation branch.
                    builder.addAction(
                        android.R.drawable.ic_menu_close_clear_cancel,
                        context.getString(R.string.cancel),
                        WorkManager.getInstance(context).createCancelPendingIntent(uuid)
                    )
                }
            } else {
                // Clears any bar left from the running notification.
                builder.setProgress(0, 0, false)
            }
            if (pendingIntent != null) {
                builder.setContentIntent(pendingIntent)
            }
            return builder
        }

        private fun buildRunningText(context: Context, job: JobSnapshot): String {
            // Any action other than export uses the unhide string.
            return context.getString(
                if (job.action == "export") R.string.cloud_follow_up_export_running else R.string.cloud_follow_up_unhide_running,
                job.index.coerceAtLeast(1),
                job.total.coerceAtLeast(1)
            )
        }

        private fun buildTitle(context: Context, job: JobSnapshot): String {
            return buildStatusText(context, job)
        }

        private fun buildStatusText(context: Context, job: JobSnapshot): String {
            // Phases success, partial and cancelled have their own strings; every other phase,
            // including fatal, falls back to the failed string.
            return when (job.phase) {
                "success" -> context.getString(if (job.action == "export") R.string.cloud_follow_up_export_done else R.string.cloud_follow_up_unhide_done)
                "partial" -> context.getString(
                    R.string.cloud_follow_up_partial,
                    job.done,
                    job.failed
                )

                "cancelled" -> context.getString(
                    R.string.cloud_follow_up_cancelled,
                    job.remaining
                )

                else -> context.getString(R.string.cloud_follow_up_failed)
            }
        }

        private fun hasEnoughSpace(
            context: Context,
            action: String,
            itemIds: List<String>
        ): Boolean {
            // Counts only items that still have no local path and a positive size, since only
            // those will be downloaded. For example, two such items of 100 and 200 bytes give 300,
            // and export needs more than 600 bytes free while unhide needs more than 300.
            val fileDbHelper = FileDbHelper.getInstance()
            var totalSize = 0L
            for (itemId in itemIds) {
                val hiddenFile = fileDbHelper.findHiddenFile(context.contentResolver, itemId)
                if (hiddenFile == null || !TextUtils.isEmpty(hiddenFile.path) || hiddenFile.getFileSize() <= 0L) {
                    continue
                }
                totalSize += hiddenFile.getFileSize()
            }
            // If nothing needs downloading, storage is not queried at all.
            if (totalSize <= 0) {
                return true
            }
            return SneakerUtils.getAvailableStorageSize() > if (action == "export") totalSize * 2 else totalSize
        }

        private fun jobFile(context: Context): File {
            return File(context.filesDir, "cloud_follow_up_job.json")
        }

        private fun parseSnapshot(json: JSONObject): JobSnapshot {
            // A missing items array gives an empty list, which doWork treats as nothing to do;
            // each item without a state is read as pending.
            val itemsJson = json.optJSONArray("items") ?: JSONArray()
            val items = ArrayList<JobItem>(itemsJson.length())
            for (i in 0 until itemsJson.length()) {
                val itemJson = itemsJson.getJSONObject(i)
                items.add(
                    JobItem(
                        itemJson.optString("id"),
                        itemJson.optString("state", "pending")
                    )
                )
            }
            // Defaults: phase running, action export, mode ORIGINAL, and 0 for every number
            // missing from the file.
            return JobSnapshot(
                json.optString("phase", "running"),
                json.optString("action", "export"),
                json.optString("directoryId"),
                json.optString("unhideMode", "ORIGINAL"),
                json.optInt("index"),
                json.optInt("total"),
                json.optInt("percent"),
                json.optInt("done"),
                json.optInt("failed"),
                json.optInt("remaining"),
                json.optLong("finishedAt"),
                items
            )
        }

        /**
         * Any name that is not a FileMode constant becomes ORIGINAL instead of throwing.
         */
        private fun parseUnhideMode(value: String): FileMode {
            return try {
                FileMode.valueOf(value)
            } catch (e: Exception) {
                FileMode.ORIGINAL
            }
        }

        /**
         * Keys must match those read in parseSnapshot, or saved values fall back to their defaults
         * on load.
         */
        private fun toJson(job: JobSnapshot): JSONObject {
            val itemsJson = JSONArray()
            for (item in job.items) {
                itemsJson.put(JSONObject().put("id", item.id).put("state", item.state))
            }
            return JSONObject()
                .put("phase", job.phase)
                .put("action", job.action)
                .put("directoryId", job.directoryId)
                .put("unhideMode", job.unhideMode)
                .put("index", job.index)
                .put("total", job.total)
                .put("percent", job.percent)
                .put("done", job.done)
                .put("failed", job.failed)
                .put("remaining", job.remaining)
                .put("finishedAt", job.finishedAt)
                .put("items", itemsJson)
        }
    }

    private fun createForegroundInfo(snapshot: JobSnapshot): ForegroundInfo {
        val builder = createNotificationBuilder(snapshot)
        // From Android Q on, the notification is tied to the data sync service type; earlier
        // versions take no type.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(107, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            ForegroundInfo(107, builder.build())
        }
    }

    private fun createNotificationBuilder(snapshot: JobSnapshot): NotificationCompat.Builder {
        // Uses this worker's own request id, so the cancel action stops this run.
        return buildNotification(applicationContext, snapshot, id)
    }

    private fun showProgress(snapshot: JobSnapshot) {
        saveSnapshot(applicationContext, snapshot)
        // Finished snapshots go to a separate id, so cancelling 107 at the end of doWork leaves
        // the result notification in place.
        val id = if (snapshot.phase == "running") 107 else 108
        notificationManager.notify(id, createNotificationBuilder(snapshot).build())
    }
    /**
     * Placeholder used only when getForegroundInfo finds no saved file: one item, export, nothing
     * done yet.
     */
    private fun getInitState(): JobSnapshot {
        return JobSnapshot(
            "running",
            "export",
            "",
            "ORIGINAL",
            1,
            1,
            0,
            0,
            0,
            1,
            0L,
            emptyList<JobItem>()
        )
    }
    // The repository result holds [processed, failed] lists; success means nothing failed
    private fun isAllDone(result: kotlin.Result<*>): Boolean {
        if (result.isFailure) {
            return false
        }
        // For example, [[a], []] gives true, [[], []] gives false because nothing was processed,
        // and a value that is not an array of two lists gives false.
        val value = result.getOrNull() ?: return false
        if (value is Array<*> && value.size >= 2) {
            val processed = value[0] as? List<*> ?: return false
            val failed = value[1] as? List<*> ?: return false
            return failed.isEmpty() && !processed.isEmpty()
        }
        return false
    }
    private suspend fun exportItemSuspend(directoryId: String, hiddenFileInfo: HiddenFileInfo): Boolean {
        return isAllDone(this.repository.exportFiles(directoryId, listOf(hiddenFileInfo)))
    }

    private suspend fun unhideItemSuspend(directoryId: String, hiddenFileInfo: HiddenFileInfo, mode: FileMode): Boolean {
        return isAllDone(this.repository.unhideFiles(directoryId, listOf(hiddenFileInfo), mode))
    }

    override suspend fun doWork(): Result {
        val savedSnapshot = loadSnapshot(this.applicationContext) ?: return Result.failure()
        // Items are copied so later index assignments change only this local list.
        val jobItems = savedSnapshot.items.map { it.copy() }.toMutableList()

        // An empty item list clears the job and counts as success, with no notification left
        // behind.
        if (jobItems.isEmpty()) {
            clearJob(this.applicationContext)
            return Result.success()
        }

        // Total is reset from the items and finishedAt is cleared; index and percent are carried
        // over from the file until the loop sets them.
        var snapshot = savedSnapshot.copy(
            phase = "running",
            total = jobItems.size,
            finishedAt = 0L,
            items = jobItems.toList()
        )

        // Counts are always recomputed from jobItems, never carried over from the previous
        // snapshot.
        fun getProgress(phase: String, percent: Int): JobSnapshot {
            // Reads whatever snapshot holds at call time, so phase, percent and timestamp are the
            // only fields taken from the arguments.
            return snapshot.copy(
                phase = phase,
                percent = percent,
                done = jobItems.count { it.state == "done" },
                failed = jobItems.count { it.state == "failed" },
                remaining = jobItems.count { it.state == "pending" },
                finishedAt = System.currentTimeMillis(),
                items = jobItems.toList()
            )
        }

        try {
            val foregroundInfo = createForegroundInfo(snapshot)
            try {
                this.setForeground(foregroundInfo)
            } catch (e: Exception) {
                // Fall back to a plain notification when the worker cannot run in the foreground
                notificationManager.notify(107, foregroundInfo.notification)
            }

            for (i in jobItems.indices) {
                // Coroutine cancellation and a WorkManager stop are checked separately; both end
                // in the CancellationException branch below.
                coroutineContext.ensureActive()

                if (this.isStopped) throw CancellationException()
                val jobItem = jobItems[i]
                // Items that are already done or failed are skipped, so a run restarted from a
                // saved file picks up only the pending ones.
                if (jobItem.state != "pending") continue

                // Index is the 1-based position in the full list, including skipped items, and the
                // counts are taken before this item runs.
                snapshot = snapshot.copy(
                    phase = "running",
                    index = i + 1,
                    percent = 0,
                    done = jobItems.count { it.state == "done" },
                    failed = jobItems.count { it.state == "failed" },
                    remaining = jobItems.count { it.state == "pending" },
                    items = jobItems.toList()
                )
                showProgress(snapshot)

                val hiddenFileInfo = FileDbHelper.getInstance().findHiddenFile(this.applicationContext.contentResolver, jobItem.id)
                if (hiddenFileInfo == null) {
                    // A missing database record counts as done for unhide but as failed for
                    // export.
                    jobItems[i] = jobItem.copy(state = if (snapshot.action == "unhide") "done" else "failed")
                    continue
                }

                // An empty path means the file is not stored locally and must be downloaded first;
                // the callback throws to abort the download once the worker is stopped.
                if (TextUtils.isEmpty(hiddenFileInfo.path)) {
                    val didDownload = FileSyncManager.getInstance().downloadFileSync(hiddenFileInfo) { progress ->
                        if (this.isStopped) throw RemoteFileDownloader.CancelledException()
                        // Each progress report updates only percent, clamped to 0 to 100, and is
                        // saved and shown at once.
                        snapshot = snapshot.copy(percent = progress.coerceIn(0, 100))
                        showProgress(snapshot)
                    }

                    if (this.isStopped) throw CancellationException()
                    // The path is checked again because the item is usable only if the download
                    // filled it in.
                    if (!didDownload || TextUtils.isEmpty(hiddenFileInfo.path)) {
                        jobItems[i] = jobItem.copy(state = "failed")
                        continue
                    }
                }

                if (this.isStopped) throw CancellationException()

                // The item's own destination directory wins; the job's directoryId is used only
                // when it is null or empty.
                val targetDir = if (hiddenFileInfo.destdir_id.isNullOrEmpty()) snapshot.directoryId else hiddenFileInfo.destdir_id

                // Any action other than export is handled as unhide.
                val isSuccess = if (snapshot.action == "export") {
                    this.exportItemSuspend(targetDir, hiddenFileInfo)
                } else {
                    this.unhideItemSuspend(targetDir, hiddenFileInfo, parseUnhideMode(snapshot.unhideMode))
                }

                jobItems[i] = jobItem.copy(state = if (isSuccess) "done" else "failed")
            }

            // Success only when no item failed and none is still pending; anything else is
            // partial.
            val finalPhase = if (jobItems.none { it.state == "failed" }) {
                if (jobItems.none { it.state == "pending" }) "success" else "partial"
            } else {
                "partial"
            }

            // Percent is forced to 100 and finishedAt is stamped by getProgress.
            snapshot = getProgress(finalPhase, 100)
            showProgress(snapshot)
            notificationManager.cancel(107)
            return Result.success()

        } catch (e: CancellationException) {
            snapshot = getProgress("cancelled", snapshot.percent)
            showProgress(snapshot)
            notificationManager.cancel(107)
            throw e
        } catch (throwable: Throwable) {
            // For any other error, every item that is not done, including pending ones, is counted
            // as failed with nothing remaining; the phase is fatal only if nothing was done.
            val failPhase = if (jobItems.any { it.state == "done" }) "partial" else "fatal"
            snapshot = snapshot.copy(
                phase = failPhase,
                done = jobItems.count { it.state == "done" },
                failed = jobItems.count { it.state != "done" },
                remaining = 0,
                finishedAt = System.currentTimeMillis(),
                items = jobItems.toList()
            )
            showProgress(snapshot)
            notificationManager.cancel(107)
            return Result.failure()
        }
    }

    /**
     * WorkManager may call this before or outside doWork, for example when it runs expedited work
     * as a foreground service on older Android versions; the saved snapshot is used when there is
     * one.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        val snapshot = loadSnapshot(this.applicationContext) ?: getInitState()
        return createForegroundInfo(snapshot)
    }

    /**
     * Started is returned only after the snapshot is saved and the work is enqueued; every other
     * value means nothing was written or enqueued.
     */
    enum class StartResult {
        Started,
        AlreadyRunning,
        Offline,
        NotEnoughSpace,
        NothingToDo
    }
}
