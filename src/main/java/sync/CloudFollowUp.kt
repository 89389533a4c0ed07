package sync

/** The album home's name for a cloud follow-up's state. */
typealias CloudFollowUp = job.JobSnapshot
