package fr.quavivia.kairos.domain

/**
 * Instant de déclenchement d'un jalon et état de ses tâches.
 */
data class MilestoneProgress(
    val triggerAt: Long,
    val tasks: List<TaskState>,
)
