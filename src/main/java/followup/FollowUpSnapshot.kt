package followup

/** The album home's name for a cloud follow-up's state. */
typealias FollowUpSnapshot = job.JobSnapshot
