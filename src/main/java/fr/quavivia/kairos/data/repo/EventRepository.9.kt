package fr.quavivia.kairos.data.repo

import fr.quavivia.kairos.data.db.TaskDao
import fr.quavivia.kairos.data.db.TaskEntity
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EventRepository @Inject constructor(
    private val taskDao: TaskDao,
    private val tracker: ChangeTracker,
) {

    companion object

    /**
     * Ajoute une tâche à un jalon (parentTaskId optionnel pour une sous-tâche).
     * Ordre en fin de liste du jalon.
     */
    suspend fun addTask(
        eventId: String,
        milestoneId: String,
        title: String,
        note: String,
        priority: Int,
        parentTaskId: String? = null,
    ): String {
        // One meta feeds both the entity stamps and the record, so they share the same time and
        // device.
        val meta = tracker.meta()
        // An empty milestone gives -1 + 1 = 0, and a highest sortOrder of 4 gives 5. All of the
        // milestone's tasks count, sub-tasks included.
        val order = (taskDao.getForMilestone(milestoneId).maxOfOrNull { it.sortOrder } ?: -1) + 1
        val task = TaskEntity(
            id = ChangeTracker.newId(), eventId = eventId, milestoneId = milestoneId,
            parentTaskId = parentTaskId, title = title.trim(), note = note.trim(),
            priority = priority, sortOrder = order,
            updatedAt = meta.now, updatedBy = meta.deviceId,
        )
        taskDao.upsert(listOf(task))
        tracker.record(meta, "task", task.id, "create", task.title)
        tracker.changed()
        return task.id
    }

}
