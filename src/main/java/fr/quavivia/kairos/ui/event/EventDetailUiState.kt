/*
 * Holds the snapshot the event-detail screen renders: the event, its category, milestones and
 * their scheduled slots, equipment, budget items, attachments, progress counts, mood, view mode
 * and reminder settings. The defaults describe a loading screen with empty lists and zero counts.
 * The derived undecidedConflict combines slots, plans and now, so all three should come from the
 * same update for its answer to hold.
 */
package fr.quavivia.kairos.ui.event

import fr.quavivia.kairos.data.db.AttachmentEntity
import fr.quavivia.kairos.data.db.BudgetItemEntity
import fr.quavivia.kairos.data.db.CategoryEntity
import fr.quavivia.kairos.data.db.EquipmentEntity
import fr.quavivia.kairos.data.db.EventEntity
import fr.quavivia.kairos.data.db.MilestoneEntity
import fr.quavivia.kairos.data.db.OutOfWindowChoice
import fr.quavivia.kairos.data.settings.MilestoneViewMode
import fr.quavivia.kairos.domain.MilestonePlan
import fr.quavivia.kairos.domain.MilestoneSlot
import fr.quavivia.kairos.domain.Mood
import fr.quavivia.kairos.domain.NotificationWindow
import fr.quavivia.kairos.domain.ReminderConfig

/**
 * The now default reads the clock only when an instance is built. A copy() call keeps the old now
 * unless a new value is passed, so conflict checks compare trigger times against that stored
 * moment rather than the live clock.
 */
data class EventDetailUiState(
    val loading: Boolean = true,
    val event: EventEntity? = null,
    val category: CategoryEntity? = null,
    val milestones: List<MilestoneEntity> = emptyList(),
    val slots: List<MilestoneSlot> = emptyList(),
    val equipment: List<EquipmentEntity> = emptyList(),
    val budget: List<BudgetItemEntity> = emptyList(),
    val attachments: List<AttachmentEntity> = emptyList(),
    val done: Int = 0,
    val total: Int = 0,
    val mood: Mood = Mood.SERENE,
    val viewMode: MilestoneViewMode = MilestoneViewMode.LIST,
    val config: ReminderConfig = ReminderConfig(),
    val window: NotificationWindow = NotificationWindow(),
    val plans: Map<String, MilestonePlan> = emptyMap(),
    val now: Long = System.currentTimeMillis(),
    val celebration: Int = 0,
) {
    /** First upcoming jalon whose plan conflicts with the window and still has no out-of-window choice. */
    val undecidedConflict: MilestoneEntity?
        get() = slots.firstOrNull { s ->
            plans[s.milestone.id]?.conflict == true &&
                s.triggerAt > now &&
                OutOfWindowChoice.of(s.milestone.outOfWindowChoice) == null
        }?.milestone
}
