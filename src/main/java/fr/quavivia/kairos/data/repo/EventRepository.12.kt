package fr.quavivia.kairos.data.repo

import androidx.room.withTransaction
import fr.quavivia.kairos.data.db.EquipmentDao
import fr.quavivia.kairos.data.db.EquipmentEntity
import fr.quavivia.kairos.data.db.KairosDatabase
import fr.quavivia.kairos.data.db.MilestoneDao
import fr.quavivia.kairos.data.db.TaskDao
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EventRepository @Inject constructor(
    private val db: KairosDatabase,
    private val milestoneDao: MilestoneDao,
    private val taskDao: TaskDao,
    private val equipmentDao: EquipmentDao,
    private val tracker: ChangeTracker,
)  {

    companion object

    suspend fun restoreTask(id: String) {
        // An unknown id returns without doing anything.
        val old = taskDao.get(id) ?: return
        val meta = tracker.meta()
        db.withTransaction {
            val tasks = taskDao.getAll()
            // Subtasks deleted together with this task come back with it
            val children = tasks.filter { it.parentTaskId == id && it.deletedAt == old.deletedAt }
            val milestones = milestoneDao.getForEvent(old.eventId)
            // Keep the old milestone if it still exists, otherwise fall back to the event's first one
            val milestoneId = if (milestones.any { it.id == old.milestoneId }) old.milestoneId else milestones.firstOrNull()?.id ?: old.milestoneId
            // Children are moved to the same milestone as the task, and every restored row shares
            // one timestamp and device id.
            taskDao.upsert((children + old).map { it.copy(milestoneId = milestoneId, updatedAt = meta.now, deviceId = meta.deviceId, deletedAt = null) })
            tracker.record(meta, "task", id, "restore", old.title)
        }
        // Runs only after the transaction commits; if any step inside throws, no change is
        // signalled.
        tracker.changed()
    }

    suspend fun addEquipment(eventId: String, name: String, quantity: Int, note: String): String {
        val meta = tracker.meta()
        // Appends after the highest existing order, e.g. orders 0 and 2 give 3; an event with no
        // equipment starts at 0.
        val nextOrder = equipmentDao.getForEvent(eventId).maxOfOrNull { it.sortOrder + 1 } ?: 0
        // A quantity of zero or below is stored as 1.
        val item = EquipmentEntity(ChangeTracker.newId(), eventId, name.trim(), quantity.coerceAtLeast(1), note.trim(), sortOrder = nextOrder, updatedAt = meta.now, deviceId = meta.deviceId)
        equipmentDao.upsert(listOf(item))
        tracker.record(meta, "equipment", item.id, "create", item.name)
        tracker.changed()
        return item.id
    }

}
