package fr.quavivia.kairos.data.repo

import androidx.room.withTransaction
import fr.quavivia.kairos.data.db.KairosDatabase
import fr.quavivia.kairos.data.db.TaskDao
import fr.quavivia.kairos.data.db.TaskEntity
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EventRepository @Inject constructor(
    private val db: KairosDatabase,
    private val taskDao: TaskDao,
    private val tracker: ChangeTracker,
) {
    /**
     * Sets `done` on every task in `ids`, one after another.
     */
    suspend fun setTasksDone(ids: List<String>) {
        // Each id is updated separately, so a failure partway leaves earlier ids already done.
        for (id in ids) setTaskDone(id, true)
    }

    /**
     * Soft-deletes a task: sets deleted_at + metadata and propagates to its direct subtasks.
     * No-op on an unknown id.
     */
    suspend fun deleteTask(id: String) {
        val old = taskDao.get(id) ?: return
        // One meta is shared so the task, its subtasks and the recorded change get the same
        // timestamp and device id.
        val meta = tracker.meta()
        db.withTransaction {
            val toDelete = taskDao.getForEvent(old.eventId)
                .filter { it.parentTaskId == id }
                .plus(old)
                .map { it.copy(deletedAt = meta.now, updatedAt = meta.now, deviceId = meta.deviceId) }
            taskDao.upsert(toDelete)
            tracker.record(meta, "task", id, "delete", old.title)
        }
        // Called only after the transaction has committed.
        tracker.changed()
    }
}
