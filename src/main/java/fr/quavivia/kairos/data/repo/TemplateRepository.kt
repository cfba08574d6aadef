/*
 * Manages reusable templates, which are plans made of milestones, tasks and equipment, and copies
 * them to and from concrete events. Each mutating method reads tracker.meta() once, so every row
 * it writes and its change record carry the same timestamp and device id. Methods that write
 * several tables run inside db.withTransaction, so the rows commit together or not at all;
 * single-row edits do not use a transaction. Deletions only stamp deletedAt, and purgeTemplates
 * later removes rows physically. Copies between templates and events map each old milestone id to
 * a new one, so copied tasks attach to the copied milestones.
 */
package fr.quavivia.kairos.data.repo

import android.content.Context
import androidx.room.withTransaction
import dagger.hilt.android.qualifiers.ApplicationContext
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
import fr.quavivia.kairos.data.db.TemplateEntity
import fr.quavivia.kairos.data.db.TemplateEquipmentEntity
import fr.quavivia.kairos.data.db.TemplateMilestoneEntity
import fr.quavivia.kairos.data.db.TemplateTaskEntity
import fr.quavivia.kairos.data.settings.MilestoneSpec
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/**
 * Repository des templates. Chaque opération métier (suppression, restauration) met à jour
 * la ligne puis enregistre l'opération via `ChangeTracker.record`.
 * Repository for templates and their equipment items.
 */
@Singleton
class TemplateRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val db: KairosDatabase,
    private val templateDao: TemplateDao,
    private val eventDao: EventDao,
    private val milestoneDao: MilestoneDao,
    private val taskDao: TaskDao,
    private val equipmentDao: EquipmentDao,
    private val tracker: ChangeTracker
) {
    /**
     * Each observer returns the DAO's Flow directly, adding no mapping or filtering of its own.
     */
    fun observeTemplates(): Flow<List<TemplateEntity>> = templateDao.observeActive()
    fun observeDeleted(): Flow<List<TemplateEntity>> = templateDao.observeDeleted()
    fun observeTemplate(id: String): Flow<TemplateEntity?> = templateDao.observe(id)
    fun observeMilestones(id: String): Flow<List<TemplateMilestoneEntity>> = templateDao.observeMilestones(id)
    fun observeTasks(id: String): Flow<List<TemplateTaskEntity>> = templateDao.observeTasks(id)
    fun observeEquipment(id: String): Flow<List<TemplateEquipmentEntity>> = templateDao.observeEquipment(id)

    /**
     * Called after each write, outside any transaction block, so listeners are notified about a
     * templates change only once the rows are committed.
     */
    private suspend fun done() {
        tracker.changed(DataChange.TEMPLATES)
    }

    /**
     * Name and description are trimmed, but milestone labels are stored exactly as given in the
     * specs. Returns the new template's id.
     */
    suspend fun createTemplate(
        name: String, description: String, milestones: List<MilestoneSpec>
    ): String {
        // A single meta snapshot is shared by the template, every milestone and the change record.
        val m = tracker.meta()
        // seedDefaultsIfEmpty fills this fourth argument with a definition key; templates created
        // by users pass null.
        val template = TemplateEntity(
            ChangeTracker.newId(), name.trim(), description.trim(),
            null, m.now, m.deviceId
        )
        // An empty milestones list still produces a template row, followed by an upsert of an
        // empty list.
        db.withTransaction {
            templateDao.upsert(listOf(template))
            templateDao.upsertMilestones(milestones.map {
                TemplateMilestoneEntity(
                    ChangeTracker.newId(), template.id, it.label, it.amount, it.unit,
                    it.customTimeMinutes, m.now, m.deviceId
                )
            })
            // Recording inside the transaction means a failed upsert also rolls back the change
            // record.
            tracker.record(m, "template", template.id, "create", template.name)
        }
        done()
        return template.id
    }

    /**
     * An unknown id returns silently, with no record and no change signal.
     */
    suspend fun updateTemplate(id: String, name: String, description: String) {
        val old = templateDao.get(id) ?: return
        val m = tracker.meta()
        templateDao.upsert(listOf(old.copy(name = name.trim(), description = description.trim(), updatedAt = m.now, updatedBy = m.deviceId)))
        // The record receives the untrimmed name, while the stored row holds the trimmed one.
        tracker.record(m, "template", id, "update", name)
        done()
    }

    /**
     * Only the template row is stamped, and its milestones, tasks and equipment rows are left
     * unchanged.
     */
    suspend fun deleteTemplate(id: String) {
        val old = templateDao.get(id) ?: return
        val meta = tracker.meta()
        // updatedAt and deletedAt receive the same instant, meta.now.
        templateDao.upsert(listOf(old.copy(updatedAt = meta.now, updatedBy = meta.deviceId, deletedAt = meta.now)))
        tracker.record(meta, "template", id, "delete", old.name)
        done()
    }

    /**
     * Restoring clears only the template's deletedAt, so child rows that were deleted one by one
     * stay deleted.
     */
    suspend fun restoreTemplate(id: String) {
        val old = templateDao.get(id) ?: return
        val meta = tracker.meta()
        templateDao.upsert(listOf(old.copy(updatedAt = meta.now, updatedBy = meta.deviceId, deletedAt = null)))
        tracker.record(meta, "template", id, "restore", old.name)
        done()
    }

    /**
     * Vidage définitif : supprime physiquement, dans une transaction, les sous-enregistrements
     * de ces templates supprimés avant [before], puis les templates eux-mêmes. L'opération de
     * purge n'est pas journalisée.
     */
    suspend fun purgeTemplates(ids: List<String>, before: Long) {
        db.withTransaction {
            // Nettoie d'abord les sous-enregistrements, puis les templates eux-mêmes.
            templateDao.hardDeleteMilestones(ids, before)
            templateDao.hardDeleteTasks(ids, before)
            templateDao.hardDeleteEquipment(ids, before)
            // An empty ids list skips the parent delete, but the three child deletes are still
            // called with that list.
            if (ids.isNotEmpty()) templateDao.hardDelete(ids)
        }
    }

    /**
     * "Vider la corbeille" : purge définitivement tous les templates supprimés avant [before].
     */
    suspend fun purgeTrash(before: Long) {
        // The same cutoff is used twice: once to select the templates and once as the limit for
        // the child deletes.
        purgeTemplates(templateDao.deletedBefore(before), before)
    }

    // ---- Jalons ----

    suspend fun saveMilestone(id: String?, templateId: String, spec: MilestoneSpec) {
        // When id is null or matches no row, a new milestone is created with a fresh id under
        // templateId. When a row is found, its own templateId is kept and the templateId parameter
        // is ignored.
        val meta = tracker.meta()
        val existing = id?.let { templateDao.getMilestone(it) }
        val milestone = existing?.copy(
            label = spec.label.trim(),
            offsetAmount = spec.amount,
            offsetUnit = spec.unit,
            customTimeMinutes = spec.customTimeMinutes,
            updatedAt = meta.now,
            updatedBy = meta.deviceId
        ) ?: TemplateMilestoneEntity(
            id = ChangeTracker.newId(),
            templateId = templateId,
            label = spec.label.trim(),
            offsetAmount = spec.amount,
            offsetUnit = spec.unit,
            customTimeMinutes = spec.customTimeMinutes,
            updatedAt = meta.now,
            updatedBy = meta.deviceId
        )
        templateDao.upsertMilestones(listOf(milestone))
        // The action is "create" or "update" depending on whether a row was found, and the label
        // is recorded untrimmed.
        tracker.record(meta, "template_milestone", milestone.id,
            if (existing == null) "create" else "update", spec.label)
        done()
    }

    suspend fun deleteMilestone(id: String) {
        // Nothing happens for an unknown id.
        val existing = templateDao.getMilestone(id) ?: return
        val meta = tracker.meta()
        // Running in one transaction means the milestone and its tasks are stamped deleted
        // together.
        db.withTransaction {
            // Les tâches rattachées au jalon sont supprimées (suppression logique) avec lui.
            val orphanedTasks = templateDao.getTasks(existing.templateId)
                .filter { it.templateMilestoneId == id }
                .map { it.copy(updatedAt = meta.now, updatedBy = meta.deviceId, deletedAt = meta.now) }
            // Every task that getTasks returns for the template is checked, and the matching ones
            // are stamped with the milestone's own meta.now. Only the milestone deletion is
            // recorded; the cascaded task deletions get no record of their own.
            templateDao.upsertTasks(orphanedTasks)
            templateDao.upsertMilestones(
                listOf(existing.copy(updatedAt = meta.now, updatedBy = meta.deviceId, deletedAt = meta.now))
            )
            tracker.record(meta, "template_milestone", id, "delete", existing.label)
        }
        done()
    }

    /**
     * A blank title returns before anything is written. When editing, passing another milestoneId
     * moves the task, and templateId is ignored. A new task takes as its sortOrder the count that
     * getTasks returns: with 3 tasks the new one gets 3.
     */
    suspend fun saveTask(id: String?, templateId: String, milestoneId: String, title: String, note: String, priority: Int) {
        if (title.isBlank()) return
        val m = tracker.meta()
        val existing = id?.let { templateDao.getTask(it) }
        // A new task is placed after the template's current tasks.
        val t = existing?.copy(templateMilestoneId = milestoneId, title = title.trim(), note = note.trim(), priority = priority, updatedAt = m.now, updatedBy = m.deviceId)
          ?: TemplateTaskEntity(ChangeTracker.newId(), templateId, milestoneId, title.trim(), note.trim(), priority, templateDao.getTasks(templateId).size, m.now, m.deviceId)
        // The upsert, record and signal run without a transaction, and the record uses the trimmed
        // title.
        templateDao.upsertTasks(listOf(t)); tracker.record(m, "template_task", t.id, if (existing == null) "create" else "update", t.title); done()
    }
    // Soft delete: the row is kept and stamped with deletedAt.
    suspend fun deleteTask(id: String) { val e = templateDao.getTask(id) ?: return; val m = tracker.meta(); templateDao.upsertTasks(listOf(e.copy(updatedAt = m.now, updatedBy = m.deviceId, deletedAt = m.now))); tracker.record(m, "template_task", id, "delete", e.title); done() }

    /** Creates or updates an equipment item of a template; blank names are ignored. */
    suspend fun saveEquipment(id: String?, templateId: String, name: String, quantity: Int, note: String) {
        if (name.isBlank()) return
        val meta = tracker.meta()
        val existing = id?.let { templateDao.getEquipmentItem(it) }
        // Quantity is clamped to at least 1, so both 0 and -2 are stored as 1. A new item's
        // sortOrder is the current count of the template's equipment rows: with 4 items it gets 4.
        val row = existing?.copy(
            name = name.trim(), quantity = quantity.coerceAtLeast(1), note = note.trim(),
            updatedAt = meta.now, updatedBy = meta.deviceId,
        ) ?: TemplateEquipmentEntity(
            id = ChangeTracker.newId(), templateId = templateId, name = name.trim(),
            quantity = quantity.coerceAtLeast(1), note = note.trim(),
            sortOrder = templateDao.getEquipment(templateId).size,
            updatedAt = meta.now, updatedBy = meta.deviceId,
        )
        templateDao.upsertEquipment(listOf(row))
        // The record carries the trimmed name.
        tracker.record(meta, "template_equipment", row.id, if (existing == null) "create" else "update", row.name)
        done()
    }

    /** Soft-deletes an equipment item by stamping its deletion time. */
    suspend fun deleteEquipment(id: String) {
        // An unknown id returns without writing anything.
        val row = templateDao.getEquipmentItem(id) ?: return
        val meta = tracker.meta()
        templateDao.upsertEquipment(listOf(row.copy(updatedAt = meta.now, updatedBy = meta.deviceId, deletedAt = meta.now)))
        tracker.record(meta, "template_equipment", id, "delete", row.name)
        done()
    }

    // ---- Matériel ----

    /**
     * Copie un item de matériel déjà associé à l'évènement vers le modèle, déduplé
     * par nom (insensible à la casse). Retourne false si un item du même nom existe
     * déjà sur le modèle (pas de doublon) ou si le modèle est supprimé logiquement.
     */
    suspend fun addEquipmentFromEvent(templateId: String, item: EquipmentEntity): Boolean {
        val tpl = templateDao.get(templateId)
        if (tpl?.deletedAt != null) return false
        // The duplicate check runs against every row that getEquipment returns for the template.
        // For example, "Tent" already present makes adding "tent" return false.
        val existing = templateDao.getEquipment(templateId)
        if (existing.any { it.name.equals(item.name, ignoreCase = true) }) return false
        // Only name, quantity and note are copied; the item's packed state and sortOrder are not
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
        // A template id with no row yields null, and nothing is written.
        val tpl = templateDao.get(templateId) ?: return null
        val m = tracker.meta()
        // The id is generated before the transaction so it can be returned once the transaction
        // has committed.
        val eventId = ChangeTracker.newId()
        db.withTransaction {
            // Recurrence is stored as its enum name, and templateId links the event back to its
            // source template.
            eventDao.upsert(
                listOf(
                    EventEntity(
                        id = eventId, name = draft.name.trim(), dateTime = draft.dateTime,
                        location = draft.location.trim(), description = draft.description.trim(),
                        categoryId = draft.categoryId, recurrence = draft.recurrence.name,
                        templateId = tpl.id,
                        createdAt = m.now, updatedAt = m.now, updatedBy = m.deviceId,
                        latitude = draft.latitude, longitude = draft.longitude,
                        address = draft.address.trim(),
                    )
                )
            )

            // Étapes : nouvel id par étape, conserve offsets et heure custom.
            val stepIdMap = LinkedHashMap<String, String>()
            // Each template milestone gets a new id, and stepIdMap records the old-to-new pair so
            // tasks can be reattached below.
            val mileRows = templateDao.getMilestones(templateId).map { tm ->
                val newId = ChangeTracker.newId()
                stepIdMap[tm.id] = newId
                MilestoneEntity(
                    id = newId, eventId = eventId, label = tm.label, offsetAmount = tm.offsetAmount,
                    offsetUnit = tm.offsetUnit, customTimeMinutes = tm.customTimeMinutes,
                    updatedAt = m.now, updatedBy = m.deviceId,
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
                        updatedAt = m.now, updatedBy = m.deviceId,
                    )
                }
            // taskRows keeps only tasks whose milestone was copied, so getValue cannot fail.
            // sortOrder is copied unchanged, so any gaps in it remain.
            taskDao.upsert(taskRows)

            // Matériel : copie indépendante (nouvel id, event-centré).
            val equipRows = templateDao.getEquipment(templateId).map { te ->
                EquipmentEntity(
                    id = ChangeTracker.newId(), eventId = eventId, name = te.name,
                    quantity = te.quantity, note = te.note, packed = false,
                    sortOrder = te.sortOrder,
                    updatedAt = m.now, updatedBy = m.deviceId,
                )
            }
            // Copies always start unpacked, whatever their state on the template.
            equipmentDao.upsert(equipRows)

            // One "event create" record covers the whole copy, and the copied milestones, tasks
            // and equipment get no records of their own.
            tracker.record(m, "event", eventId, "create", draft.name)
        }
        // Called without an argument, unlike done(), which passes DataChange.TEMPLATES.
        tracker.changed()
        return eventId
    }

    /** Builds a reusable template from an existing event's milestones, tasks and equipment. */
    suspend fun createFromEvent(eventId: String, name: String): String? {
        // A missing event returns null. The event row is only checked for existence, and its name
        // is not used because the template takes the name argument instead.
        eventDao.get(eventId) ?: return null
        val meta = tracker.meta()
        val templateId = ChangeTracker.newId()
        db.withTransaction {
            // The new template always starts with an empty description.
            templateDao.upsert(
                listOf(
                    TemplateEntity(
                        id = templateId,
                        name = name.trim(),
                        description = "",
                        updatedAt = meta.now,
                        updatedBy = meta.deviceId,
                    ),
                ),
            )
            // Maps each event milestone id to the id of its template copy
            val msIdMap = LinkedHashMap<String, String>()
            // Event milestone ids are mapped to fresh template milestone ids, so tasks can follow
            // them.
            val tmplMilestones = milestoneDao.getForEvent(eventId).map { ms ->
                val newId = ChangeTracker.newId()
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

            // Tasks whose milestoneId is not in msIdMap are dropped before numbering, so sortOrder
            // is renumbered densely. For example, kept tasks at event orders 2, 5 and 9 become 0,
            // 1 and 2.
            val tmplTasks = taskDao.getForEvent(eventId)
                .filter { msIdMap.containsKey(it.milestoneId) }
                .mapIndexed { i, t ->
                    TemplateTaskEntity(
                        id = ChangeTracker.newId(),
                        templateId = templateId,
                        templateMilestoneId = msIdMap.getValue(t.milestoneId),
                        title = t.title,
                        note = t.note,
                        priority = t.priority,
                        sortOrder = i,
                        updatedAt = meta.now,
                        updatedBy = meta.deviceId,
                    )
                }
            templateDao.upsertTasks(tmplTasks)

            // Equipment is renumbered by list position, packed state is not carried over, and
            // quantity is copied without the clamp that saveEquipment applies.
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
            // The record receives the untrimmed name.
            tracker.record(meta, "template", templateId, "create", name)
        }
        done()
        return templateId
    }

    /** Seeds the default templates when the template table is empty. */
    suspend fun seedDefaultsIfEmpty() {
        // Any nonzero count skips seeding entirely.
        if (templateDao.count() > 0) return
        val meta = tracker.meta()
        // All defaults are written in one transaction, and no change record or change signal is
        // produced for the seeded rows.
        db.withTransaction {
            // context.getString resolves each resource in the device's language at seeding time,
            // and that text is stored as plain strings.
            for (def in DefaultTemplates.all) {
                val templateId = ChangeTracker.newId()
                templateDao.upsert(
                    listOf(
                        TemplateEntity(
                            templateId, context.getString(def.name), context.getString(def.description), def.key,
                            meta.now, meta.deviceId,
                        ),
                    ),
                )
                // Task sort order runs across all milestones of the template.
                var sort = 0
                // Seeded milestones get an empty label and no custom time, and their unit is
                // stored as its enum name.
                for (m in def.milestones) {
                    val milestoneId = ChangeTracker.newId()
                    templateDao.upsertMilestones(
                        listOf(
                            TemplateMilestoneEntity(
                                milestoneId, templateId, "", m.amount, m.unit.name, null, meta.now, meta.deviceId,
                            ),
                        ),
                    )
                    // Because sort keeps increasing across milestones, a first milestone with 2
                    // tasks gets orders 0 and 1, and a second milestone with 3 tasks continues
                    // with 2, 3 and 4.
                    templateDao.upsertTasks(
                        m.tasks.map { t ->
                            TemplateTaskEntity(
                                ChangeTracker.newId(), templateId, milestoneId,
                                context.getString(t.title), "", t.priority, sort++, meta.now, meta.deviceId,
                            )
                        },
                    )
                }
                // Equipment order restarts at 0 for each definition, and notes are left empty.
                templateDao.upsertEquipment(
                    def.equipment.mapIndexed { i, e ->
                        TemplateEquipmentEntity(
                            ChangeTracker.newId(), templateId, context.getString(e.name), e.quantity, "",
                            i, meta.now, meta.deviceId,
                        )
                    },
                )
            }
        }
    }

}
