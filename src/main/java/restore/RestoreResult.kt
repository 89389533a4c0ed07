package restore

/** What a restore engine did: whether the backup was in its format, the albums it filled, how many files it restored. */
data class RestoreResult(
    val succeeded: Boolean,
    val dirIds: List<String> = emptyList(),
    val restoredCount: Int = 0
)
