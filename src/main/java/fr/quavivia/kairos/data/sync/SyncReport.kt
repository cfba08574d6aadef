package fr.quavivia.kairos.data.sync

import fr.quavivia.kairos.data.settings.SyncStatus

/** Outcome of a sync run. */
data class SyncReport(
    val status: SyncStatus,
    /** The failure was likely transient (worth auto-retrying). */
    val retryable: Boolean = false,
    val received: Int = 0,
    val conflicts: Int = 0,
)
