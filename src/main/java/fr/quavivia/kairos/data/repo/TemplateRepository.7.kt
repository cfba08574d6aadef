package fr.quavivia.kairos.data.repo

import androidx.room.withTransaction
import fr.quavivia.kairos.data.db.EquipmentDao
import fr.quavivia.kairos.data.db.EventDao
import fr.quavivia.kairos.data.db.KairosDatabase
import fr.quavivia.kairos.data.db.MilestoneDao
import fr.quavivia.kairos.data.db.TaskDao
import fr.quavivia.kairos.data.db.TemplateDao
import fr.quavivia.kairos.data.db.TemplateEntity
import fr.quavivia.kairos.data.db.TemplateEquipmentEntity
import fr.quavivia.kairos.data.db.TemplateMilestoneEntity
import fr.quavivia.kairos.data.db.TemplateTaskEntity
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TemplateRepository @Inject constructor(
    private val db: KairosDatabase,
    private val templateDao: TemplateDao,
    private val eventDao: EventDao,
    private val milestoneDao: MilestoneDao,
    private val taskDao: TaskDao,
    private val equipmentDao: EquipmentDao,
    private val tracker: ChangeTracker,
) {
    /** Builds a reusable template from an existing event's milestones, tasks and equipment. */
    suspend fun createFromEvent(eventId: String, name: String): String? {
        // Returns null without writing anything when the event does not exist.
        eventDao.get(eventId) ?: return null
        // One meta for the whole copy, so every row and the change record share the same timestamp
        // and device id.
        val meta = tracker.meta()
        val templateId = ChangeTracker.newId()
        // The template, its children and the change record commit together or not at all.
        db.withTransaction {
            templateDao.upsert(
                listOf(
                    TemplateEntity(
                        id = templateId,
                        name = name.trim(),
                        icon = "",
                        accentColor = null,
                        updatedAt = meta.now,
                        updatedBy = meta.deviceId,
                    ),
                ),
            )
            // Maps each event milestone id to the id of its template copy
            val msIdMap = LinkedHashMap<String, String>()
            val tmplMilestones = milestoneDao.getForEvent(eventId).map { ms ->
                val newId = ChangeTracker.newId()
                // This map must be filled before the task step, which looks up each task's
                // milestone id here.
                msIdMap[ms.id] = newId
                TemplateMilestoneEntity(
                    id = newId,
                    templateId = templateId,
                    label = ms.label,
                    offsetAmount = ms.offsetAmount,
                    offsetUnit = ms.offsetUnit,
                    customTimeMinutes = ms.customTimeMinutes,
                    updatedAt = meta.now,
                    updatedBy = meta.deviceId,
                )
            }
            templateDao.upsertMilestones(tmplMilestones)

            // Tasks whose milestone is not among this event's milestones are dropped. Indices are
            // taken after filtering, so sortOrder stays contiguous from 0: with tasks A, B, C
            // where B's milestone is unknown, A gets 0 and C gets 1.
            val tmplTasks = taskDao.getForEvent(eventId)
                .filter { msIdMap.containsKey(it.milestoneId) }
                .mapIndexed { i, t ->
                    TemplateTaskEntity(
                        id = ChangeTracker.newId(),
                        templateId = templateId,
                        milestoneId = msIdMap.getValue(t.milestoneId),
                        title = t.title,
                        note = t.note,
                        priority = t.priority,
                        sortOrder = i,
                        updatedAt = meta.now,
                        updatedBy = meta.deviceId,
                    )
                }
            templateDao.upsertTasks(tmplTasks)

            // Equipment has no milestone link, so all of it is copied, keeping the order the DAO
            // returns.
            val tmplEquipment = equipmentDao.getForEvent(eventId).mapIndexed { i, eq ->
                TemplateEquipmentEntity(
                    id = ChangeTracker.newId(),
                    templateId = templateId,
                    name = eq.name,
                    quantity = eq.quantity,
                    note = eq.note,
                    sortOrder = i,
                    updatedAt = meta.now,
                    updatedBy = meta.deviceId,
                )
            }
            templateDao.upsertEquipment(tmplEquipment)
            tracker.record(meta, "template", templateId, "create", name)
        }
        done()
        return templateId
    }

}
