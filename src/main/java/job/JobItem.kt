package job

/** One file of a cloud follow-up: its id and its state, "pending", "done" or "failed". */
data class JobItem(val id: String, val state: String)
