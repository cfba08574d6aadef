/*
 * Snapshot of one event's task states per milestone; total and done are recomputed by summing on
 * every read.
 */
package fr.quavivia.kairos.domain

/**
 * Avancement d'un événement, sans dépendance Android.
 */
data class EventProgress(
    val eventAt: Long,
    val milestones: List<MilestoneProgress>,
) {
    val total: Int get() = milestones.sumOf { it.tasks.size }
    val done: Int get() = milestones.sumOf { m -> m.tasks.count { it.done } }
}
