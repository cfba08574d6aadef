package fr.quavivia.kairos.data.repo

import fr.quavivia.kairos.data.db.MilestoneDao
import fr.quavivia.kairos.data.settings.MilestoneSpec
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EventRepository @Inject constructor(
    private val milestoneDao: MilestoneDao,
    private val tracker: ChangeTracker,
) {

    // ── Milestones ────────────────────────────────────────────────────────

    suspend fun addMilestone(eventId: String, spec: MilestoneSpec): String {
        // One meta stamps both the row and its change record, so their time and device match.
        val meta = tracker.meta()
        val entity = spec.toMilestone(eventId, meta)
        milestoneDao.upsert(listOf(entity))
        tracker.record(meta, "milestone", entity.id, "create", spec.label)
        tracker.changed()
        return entity.id
    }

    suspend fun updateMilestone(id: String, spec: MilestoneSpec) {
        // An unknown id returns silently, so nothing is written or recorded.
        val existing = milestoneDao.get(id) ?: return
        val meta = tracker.meta()
        // Only offset amount, unit and custom time count as a time change; a label-only edit keeps
        // the stored out-of-window choice.
        val timeChanged = existing.offsetAmount != spec.amount ||
            existing.offsetUnit != spec.unit ||
            existing.customTimeMinutes != spec.customTimeMinutes
        milestoneDao.upsert(
            listOf(
                existing.copy(
                    label = spec.label.trim(),
                    offsetAmount = spec.amount,
                    offsetUnit = spec.unit,
                    customTimeMinutes = spec.customTimeMinutes,
                    updatedAt = meta.now,
                    deviceId = meta.deviceId,
                    // A newly chosen time invalidates any previous out-of-window answer.
                    outOfWindowChoice = if (timeChanged) "" else existing.outOfWindowChoice,
                ),
            ),
        )
        tracker.record(meta, "milestone", id, "update", spec.label)
        tracker.changed()
    }

}
