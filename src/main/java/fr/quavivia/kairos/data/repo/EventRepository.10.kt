package fr.quavivia.kairos.data.repo

import androidx.room.withTransaction
import fr.quavivia.kairos.data.db.KairosDatabase
import fr.quavivia.kairos.data.db.TaskDao
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EventRepository @Inject constructor(
    private val db: KairosDatabase,
    private val taskDao: TaskDao,
    private val tracker: ChangeTracker,
) {

    suspend fun updateTask(id: String, title: String, note: String, priority: Int, milestoneId: String? = null) {
        val old = taskDao.get(id) ?: return
        val m = tracker.meta()
        // A null milestoneId keeps the current milestone, so this method can never clear it.
        val newMs = milestoneId ?: old.milestoneId
        // The task, its direct subtasks and the change record are committed together or not at
        // all.
        db.withTransaction {
            taskDao.upsert(listOf(old.copy(title = title.trim(), note = note.trim(), priority = priority,
                milestoneId = newMs, updatedAt = m.now, deviceId = m.deviceId)))
            if (newMs != old.milestoneId) {
                // Un jalon change : on ventile aussi les sous-tâches dans le nouveau jalon
                taskDao.upsert(taskDao.getForEvent(old.eventId).filter { it.parentTaskId == id }.map { child ->
                    child.copy(milestoneId = newMs, updatedAt = m.now, deviceId = m.deviceId)
                })
            }
            tracker.record(m, "task", id, "update", title)
        }
        // Notifies only after the transaction has committed.
        tracker.changed()
    }

    suspend fun setTaskDone(id: String, done: Boolean) {
        val old = taskDao.get(id) ?: return
        // Leaves the task untouched and records nothing when the state is already the one
        // requested.
        if (old.done == done) return
        val m = tracker.meta()
        taskDao.upsert(listOf(old.copy(done = done, doneAt = if (done) m.now else null, updatedAt = m.now, deviceId = m.deviceId)))
        tracker.record(m, "task", id, "update", old.title)
        tracker.changed()
    }

}
