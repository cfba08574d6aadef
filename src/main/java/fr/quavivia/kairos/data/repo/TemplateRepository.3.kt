package fr.quavivia.kairos.data.repo

import androidx.room.withTransaction
import fr.quavivia.kairos.data.db.KairosDatabase
import fr.quavivia.kairos.data.db.TemplateDao
import fr.quavivia.kairos.data.db.TemplateMilestoneEntity
import fr.quavivia.kairos.data.settings.MilestoneSpec
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TemplateRepository @Inject constructor(
    private val db: KairosDatabase,
    private val templateDao: TemplateDao,
    private val tracker: ChangeTracker,
) {

    // ---- Jalons ----

    suspend fun saveMilestone(id: String?, templateId: String, spec: MilestoneSpec) {
        val meta = tracker.meta()
        // An unknown id is handled like a null id: a new milestone is created under a fresh id,
        // not the one passed in.
        val existing = id?.let { templateDao.getMilestone(it) }
        val milestone = existing?.copy(
            label = spec.label.trim(),
            amount = spec.amount,
            unit = spec.unit,
            customTimeMinutes = spec.customTimeMinutes,
            updatedAt = meta.now,
            deviceId = meta.deviceId
        ) ?: TemplateMilestoneEntity(
            id = ChangeTracker.newId(),
            templateId = templateId,
            label = spec.label.trim(),
            amount = spec.amount,
            unit = spec.unit,
            customTimeMinutes = spec.customTimeMinutes,
            updatedAt = meta.now,
            deviceId = meta.deviceId
        )
        templateDao.upsertMilestones(listOf(milestone))
        tracker.record(meta, "template_milestone", milestone.id,
            if (existing == null) "create" else "update", spec.label)
        done()
    }

    suspend fun deleteMilestone(id: String) {
        // Deleting an unknown id does nothing and records no change.
        val existing = templateDao.getMilestone(id) ?: return
        // One meta for the whole delete gives every deleted row the same updatedAt and deviceId.
        val meta = tracker.meta()
        // The tasks, the milestone and its change record are written in one transaction, so a
        // failure leaves none of them marked deleted.
        db.withTransaction {
            // Les tâches rattachées au jalon sont supprimées (suppression logique) avec lui.
            val orphanedTasks = templateDao.getTasks(existing.templateId)
                .filter { it.templateMilestoneId == id }
                .map { it.copy(updatedAt = meta.now, deviceId = meta.deviceId, deletedAt = meta.now) }
            templateDao.upsertTasks(orphanedTasks)
            templateDao.upsertMilestones(
                listOf(existing.copy(updatedAt = meta.now, deviceId = meta.deviceId, deletedAt = meta.now))
            )
            tracker.record(meta, "template_milestone", id, "delete", existing.label)
        }
        done()
    }
}
