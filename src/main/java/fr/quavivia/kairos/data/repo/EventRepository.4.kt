package fr.quavivia.kairos.data.repo

import androidx.room.withTransaction
import fr.quavivia.kairos.data.db.EquipmentDao
import fr.quavivia.kairos.data.db.EventDao
import fr.quavivia.kairos.data.db.EventEntity
import fr.quavivia.kairos.data.db.KairosDatabase
import fr.quavivia.kairos.data.db.MilestoneDao
import fr.quavivia.kairos.data.db.TaskDao
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EventRepository @Inject constructor(
    private val db: KairosDatabase,
    private val eventDao: EventDao,
    private val milestoneDao: MilestoneDao,
    private val taskDao: TaskDao,
    private val equipmentDao: EquipmentDao,
) {
    companion object

    /**
     * Duplique un événement : l'événement lui-même, ses jalons, ses tâches
     * (arborescence de sous-tâches préservée) et sa liste d'équipement, dans
     * une seule transaction. Les identifiants sont régénérés ; seules les
     * tâches rattachées à un jalon de l'événement sont copiées. Le titre et la
     * date sont remplacés, les tags/notes vidés et les tâches remises à non
     * faites. Retourne l'id du nouvel événement.
     */
    private suspend fun copyEvent(src: EventEntity, newTitle: String, newDate: Long, meta: ChangeMeta): String {
        val newId = ChangeTracker.newId()
        // Reads and writes share one transaction, so a failure partway leaves no partial copy
        // behind.
        db.withTransaction {
            val idMap = mutableMapOf<String, String>()
            // Every milestone gets its new id before any task is mapped, so idMap is complete when
            // tasks look up their milestone.
            val newMilestones = milestoneDao.getForEvent(src.id).map { m ->
                val id = ChangeTracker.newId(); idMap[m.id] = id
                m.copy(id = id, eventId = newId, updatedAt = meta.now, deviceId = meta.deviceId)
            }
            val srcTasks = taskDao.getForEvent(src.id)
            // Built over all source tasks, not just the copied ones, so a child can look up its
            // parent's new id in any order.
            val taskMap = srcTasks.associate { it.id to ChangeTracker.newId() }
            eventDao.upsert(
                listOf(
                    src.copy(id = newId, title = newTitle, date = newDate, completed = false, notes = null, tags = "",
                        updatedAt = meta.now, createdAt = meta.now, deviceId = meta.deviceId)
                )
            )
            milestoneDao.upsert(newMilestones)
            // Only tasks whose milestone is in idMap are kept, so the getValue lookup below always
            // finds a key.
            val mappedTasks = srcTasks.filter { it.milestoneId in idMap }.map { t ->
                t.copy(
                    id = taskMap.getValue(t.id),
                    eventId = newId,
                    milestoneId = idMap.getValue(t.milestoneId),
                    parentTaskId = t.parentTaskId?.let { taskMap[it] },
                    done = false,
                    doneAt = null,
                    updatedAt = meta.now, deviceId = meta.deviceId,
                )
            }
            taskDao.upsert(mappedTasks)
            val newEquipment = equipmentDao.getForEvent(src.id).map { e ->
                e.copy(id = ChangeTracker.newId(), eventId = newId, packed = false, updatedAt = meta.now, deviceId = meta.deviceId)
            }
            equipmentDao.upsert(newEquipment)
        }
        return newId
    }

}
