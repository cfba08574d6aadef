package fr.quavivia.kairos.data.repo

import androidx.room.withTransaction
import fr.quavivia.kairos.data.db.KairosDatabase
import fr.quavivia.kairos.data.db.MilestoneDao
import fr.quavivia.kairos.data.db.MilestoneEntity
import fr.quavivia.kairos.data.db.OutOfWindowChoice
import fr.quavivia.kairos.data.db.TaskDao
import fr.quavivia.kairos.data.db.TaskEntity
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EventRepository @Inject constructor(
    private val db: KairosDatabase,
    private val milestoneDao: MilestoneDao,
    private val taskDao: TaskDao,
    private val tracker: ChangeTracker,
) {

    suspend fun setOutOfWindowChoice(id: String, choice: OutOfWindowChoice) {
        // An unknown id does nothing: no write, record or notification.
        val e = milestoneDao.get(id) ?: return
        val m = tracker.meta()
        milestoneDao.upsert(listOf(e.copy(
            outOfWindowChoice = choice.name,
            updatedAt = m.now, updatedBy = m.deviceId,
        )))
        tracker.record(m, "milestone", id, "update", summary = e.label)
        tracker.changed()
    }

    suspend fun deleteMilestone(id: String, moveTasksTo: String?) {
        val e = milestoneDao.get(id) ?: return
        // One meta snapshot stamps every task and the milestone with the same time and device.
        val m = tracker.meta()
        // Atomise la réaffectation (ou le cascade-delete) des tâches + milestone.
        db.withTransaction {
            val orphaned = taskDao.getForMilestone(id)
            val updated = orphaned.map { t ->
                val reassigned = moveTasksTo != null
                // When moveTasksTo is null, each task is soft-deleted with the milestone's
                // timestamp. Otherwise only its milestone changes and its deletedAt stays.
                t.copy(
                    milestoneId = moveTasksTo ?: t.milestoneId,
                    updatedAt = m.now, updatedBy = m.deviceId,
                    deletedAt = if (!reassigned) m.now else t.deletedAt,
                )
            }
            taskDao.upsert(updated)
            // Soft delete: the row stays, marked by deletedAt.
            milestoneDao.upsert(listOf(e.copy(
                updatedAt = m.now, updatedBy = m.deviceId, deletedAt = m.now,
            )))
            tracker.record(m, "milestone", id, "delete", summary = e.label)
        }
        // Notifies only after the transaction commits.
        tracker.changed()
    }

}
