/*
 * Groups an event, a milestone and the instant at when it falls due.
 */
package fr.quavivia.kairos.ui.home

import fr.quavivia.kairos.data.db.EventEntity
import fr.quavivia.kairos.data.db.MilestoneEntity

data class NextReminder(val event: EventEntity, val milestone: MilestoneEntity, val at: Long)
