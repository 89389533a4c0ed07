package job

/**
 * The state of a cloud follow-up, as CloudFollowUpWorker keeps it in its job file and publishes
 * it. phase is "running", "success", "partial", "cancelled" or "fatal"; action "export" or
 * "unhide". The screens read it under the names of their own: status, type, successCount,
 * failedCount, handledCount, totalCount, progress and updatedAt.
 */
data class JobSnapshot(
    val phase: String,
    val action: String,
    val directoryId: String,
    val unhideMode: String,
    val index: Int,
    val total: Int,
    val percent: Int,
    val done: Int,
    val failed: Int,
    val remaining: Int,
    val finishedAt: Long,
    val items: List<JobItem>
) {
    val status: String get() = phase
    val type: String get() = action
    val successCount: Int get() = done
    val failedCount: Int get() = failed
    val handledCount: Int get() = index
    val totalCount: Int get() = total
    val progress: Int get() = percent
    val updatedAt: Long get() = finishedAt
}
