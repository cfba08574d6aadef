package fr.quavivia.kairos.data.repo

import androidx.room.withTransaction
import fr.quavivia.kairos.data.db.EquipmentDao
import fr.quavivia.kairos.data.db.EquipmentEntity
import fr.quavivia.kairos.data.db.EventDao
import fr.quavivia.kairos.data.db.EventEntity
import fr.quavivia.kairos.data.db.KairosDatabase
import fr.quavivia.kairos.data.db.MilestoneDao
import fr.quavivia.kairos.data.db.MilestoneEntity
import fr.quavivia.kairos.data.db.TaskDao
import fr.quavivia.kairos.data.db.TaskEntity
import fr.quavivia.kairos.data.db.TemplateDao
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

    // ---- Matériel ----

    /**
     * Copie un item de matériel déjà associé à l'évènement vers le modèle, déduplé
     * par nom (insensible à la casse). Retourne false si un item du même nom existe
     * déjà sur le modèle (pas de doublon) ou si le modèle est supprimé logiquement.
     */
    suspend fun addEquipmentFromEvent(templateId: String, item: EquipmentEntity): Boolean {
        val tpl = templateDao.get(templateId)
        if (tpl?.deletedAt != null) return false
        val existing = templateDao.getEquipment(templateId)
        // Case-insensitive, so "Tent" and "tent" count as the same item and the second is refused.
        if (existing.any { it.name.equals(item.name, ignoreCase = true) }) return false
        // Only name, quantity and note are copied; the item's checked state and sortOrder are not
        // kept.
        saveEquipment(null, templateId, item.name, item.quantity, item.note)
        return true
    }

    // ---- Instanciation templates ----

    /**
     * Crée un évènement concret (copie indépendante) à partir d'un modèle : l'évènement
     * reçoit ses propres étapes, tâches et matériel (étapes décalées → tâches rattachées),
     * lié au modèle via templateId. Les IDs sont régénérés. Retourne l'id de l'évènement,
     * ou null si le modèle n'existe pas.
     */
    suspend fun createEventFromTemplate(templateId: String, draft: EventDraft): String? {
        val tpl = templateDao.get(templateId) ?: return null
        // Taken once, so every copied row shares the same timestamp and device id.
        val m = tracker.meta()
        val eventId = ChangeTracker.newId()
        // One transaction covers the event, its milestones, tasks, equipment and the change
        // record, so they are committed together or not at all.
        db.withTransaction {
            eventDao.upsert(
                listOf(
                    EventEntity(
                        id = eventId, name = draft.name.trim(), dateTime = draft.dateTime,
                        location = draft.location.trim(), description = draft.description.trim(),
                        categoryId = draft.categoryId, recurrence = draft.recurrence.name,
                        templateId = tpl.id,
                        createdAt = m.now, updatedAt = m.now, sourceDevice = m.deviceId,
                        latitude = draft.latitude, longitude = draft.longitude,
                        address = draft.address.trim(),
                    )
                )
            )

            // Étapes : nouvel id par étape, conserve offsets et heure custom.
            val stepIdMap = LinkedHashMap<String, String>()
            // Milestones must be copied before tasks: stepIdMap is filled inside this map and is
            // read by the task filter below.
            val mileRows = templateDao.getMilestones(templateId).map { tm ->
                val newId = ChangeTracker.newId()
                // Template milestone id → new milestone id, used to point each copied task at its
                // new milestone. Tasks whose templateMilestoneId is not among this template's
                // milestones are left out.
                stepIdMap[tm.id] = newId
                MilestoneEntity(
                    id = newId, eventId = eventId, label = tm.label, offsetAmount = tm.offsetAmount,
                    offsetUnit = tm.offsetUnit, customTimeMinutes = tm.customTimeMinutes,
                    updatedAt = m.now, sourceDevice = m.deviceId,
                )
            }
            milestoneDao.upsert(mileRows)

            // Tâches : rattachées à l'étape instanciée (étapes liées uniquement).
            val taskRows = templateDao.getTasks(templateId)
                .filter { it.templateMilestoneId in stepIdMap }
                .map { tt ->
                    TaskEntity(
                        id = ChangeTracker.newId(), eventId = eventId,
                        milestoneId = stepIdMap.getValue(tt.templateMilestoneId),
                        title = tt.title, note = tt.note, priority = tt.priority,
                        sortOrder = tt.sortOrder,
                        updatedAt = m.now, sourceDevice = m.deviceId,
                    )
                }
            taskDao.upsert(taskRows)

            // Matériel : copie indépendante (nouvel id, event-centré).
            val equipRows = templateDao.getEquipment(templateId).map { te ->
                EquipmentEntity(
                    id = ChangeTracker.newId(), eventId = eventId, name = te.name,
                    quantity = te.quantity, note = te.note, checked = false,
                    sortOrder = te.sortOrder,
                    updatedAt = m.now, sourceDevice = m.deviceId,
                )
            }
            // Copies always start unchecked, whatever their state on the template.
            equipmentDao.upsert(equipRows)

            tracker.record(m, "event", eventId, "create", draft.name)
        }
        // Called only after the transaction has finished, so listeners never see a partly created
        // event.
        tracker.changed()
        return eventId
    }

}
