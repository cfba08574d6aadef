package fr.quavivia.kairos.ui.home

import fr.quavivia.kairos.data.db.CategoryEntity
import fr.quavivia.kairos.data.db.EventEntity
import fr.quavivia.kairos.data.db.MilestoneEntity

/**
 * Snapshot of one event for the home list; category may be null; done and total are counts kept
 * side by side.
 */
data class EventCard(
    val event: EventEntity,
    val category: CategoryEntity?,
    val done: Int,
    val total: Int,
    /** Prochain jalon, s'il existe. */
    val nextMilestone: MilestoneEntity?,
    /** Instant du prochain jalon, s'il est connu. */
    val nextMilestoneAt: Long?,
    val isToday: Boolean,
)
