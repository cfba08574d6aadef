/*
 * Provides the app's reads and writes for events and for the milestones, tasks, equipment,
 * categories, budget items and attachments tied to them, on top of Room DAOs. Reads return the
 * DAO's flows or lists unchanged. Most writes take one ChangeTracker.meta() snapshot, stamp rows
 * with its now and deviceId, write through the DAOs, record a journal entry with tracker.record
 * and then call tracker.changed(). Multi-row writes run inside db.withTransaction, and changed()
 * is called after that block ends. Tracked entities are soft-deleted through deletedAt, while
 * purgeEvents, purgeTrash and deleteAttachment remove rows and attachments skip the tracker
 * entirely.
 */
package fr.quavivia.kairos.data.repo

import androidx.room.withTransaction
import fr.quavivia.kairos.data.db.AttachmentDao
import fr.quavivia.kairos.data.db.AttachmentEntity
import fr.quavivia.kairos.data.db.BudgetDao
import fr.quavivia.kairos.data.db.BudgetItemEntity
import fr.quavivia.kairos.data.db.CategoryDao
import fr.quavivia.kairos.data.db.CategoryEntity
import fr.quavivia.kairos.data.db.EquipmentDao
import fr.quavivia.kairos.data.db.EquipmentEntity
import fr.quavivia.kairos.data.db.EventDao
import fr.quavivia.kairos.data.db.EventEntity
import fr.quavivia.kairos.data.db.KairosDatabase
import fr.quavivia.kairos.data.db.MilestoneDao
import fr.quavivia.kairos.data.db.MilestoneEntity
import fr.quavivia.kairos.data.db.OutOfWindowChoice
import fr.quavivia.kairos.data.db.Recurrence
import fr.quavivia.kairos.data.db.TaskDao
import fr.quavivia.kairos.data.db.TaskEntity
import fr.quavivia.kairos.data.settings.MilestoneSpec
import fr.quavivia.kairos.data.settings.SettingsRepository
import fr.quavivia.kairos.domain.RecurrenceRules
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/**
 * Accès aux événements et à leurs données liées ; les créations sont tracées via [ChangeTracker].
 */
@Singleton
class EventRepository @Inject constructor(
    private val db: KairosDatabase,
    internal val eventDao: EventDao,
    internal val milestoneDao: MilestoneDao,
    internal val taskDao: TaskDao,
    internal val equipmentDao: EquipmentDao,
    private val categoryDao: CategoryDao,
    internal val budgetDao: BudgetDao,
    internal val attachmentDao: AttachmentDao,
    private val settings: SettingsRepository,
    internal val tracker: ChangeTracker,
) {

    /**
     * Each observe and get method below delegates straight to its DAO; which rows count as active,
     * archived or deleted is decided by the DAO queries, not here.
     */
    fun observeActiveEvents(): Flow<List<EventEntity>> = eventDao.observeActive()

    fun observeArchivedEvents(): Flow<List<EventEntity>> = eventDao.observeArchived()

    fun observeDeletedEvents(): Flow<List<EventEntity>> = eventDao.observeDeleted()

    fun observeDeletedTasks(): Flow<List<TaskEntity>> = taskDao.observeDeleted()

    fun observeEvent(id: String): Flow<EventEntity?> = eventDao.observe(id)

    fun observeMilestones(eventId: String): Flow<List<MilestoneEntity>> = milestoneDao.observeForEvent(eventId)

    fun observeTasks(eventId: String): Flow<List<TaskEntity>> = taskDao.observeForEvent(eventId)

    fun observeEquipment(eventId: String): Flow<List<EquipmentEntity>> = equipmentDao.observeForEvent(eventId)

    fun observeAllActiveMilestones(): Flow<List<MilestoneEntity>> = milestoneDao.observeAllActive()

    fun observeAllActiveTasks(): Flow<List<TaskEntity>> = taskDao.observeAllActive()

    /** Horodatage de la dernière activité gérée par l'application. */
    fun observeLastActivity(): Flow<Long?> = taskDao.observeLastAppActivity()

    fun observeCategories(): Flow<List<CategoryEntity>> = categoryDao.observeActive()

    fun observeBudget(eventId: String): Flow<List<BudgetItemEntity>> = budgetDao.observeForEvent(eventId)

    fun observeAttachments(eventId: String): Flow<List<AttachmentEntity>> = attachmentDao.observeForEvent(eventId)

    suspend fun getEvent(id: String): EventEntity? = eventDao.get(id)

    suspend fun getActiveEvents(): List<EventEntity> = eventDao.getActive()

    suspend fun getMilestones(eventId: String): List<MilestoneEntity> = milestoneDao.getForEvent(eventId)

    suspend fun getMilestone(id: String): MilestoneEntity? = milestoneDao.get(id)

    suspend fun getTasks(eventId: String): List<TaskEntity> = taskDao.getForEvent(eventId)

    suspend fun getTask(id: String): TaskEntity? = taskDao.get(id)

    suspend fun getEquipment(eventId: String): List<EquipmentEntity> = equipmentDao.getForEvent(eventId)

    suspend fun getAllActiveMilestones(): List<MilestoneEntity> = milestoneDao.getAllActive()

    suspend fun getAllActiveTasks(): List<TaskEntity> = taskDao.getAllActive()

    /** Crée l'événement et ses jalons ; sans [milestones], les jalons par défaut des réglages sont utilisés. */
    suspend fun createEvent(draft: EventDraft, milestones: List<MilestoneSpec>? = null, templateId: String? = null): String {
        // One meta snapshot is taken before the transaction so createdAt, updatedAt, the
        // milestones' stamps and the journal entry all share one time and device.
        val meta = tracker.meta()
        val event = EventEntity(
            id = ChangeTracker.newId(),
            name = draft.name.trim(),
            dateTime = draft.dateTime,
            location = draft.location.trim(),
            description = draft.description.trim(),
            categoryId = draft.categoryId,
            recurrence = draft.recurrence.name,
            templateId = templateId,
            createdAt = meta.now,
            updatedAt = meta.now,
            updatedBy = meta.deviceId,
            latitude = draft.latitude,
            longitude = draft.longitude,
            address = draft.address.trim(),
        )
        // Only null selects the defaults from settings; an explicitly passed empty list creates
        // the event with no milestones at all.
        val specs = milestones ?: settings.current().defaultMilestones
        // The event row, its milestones and the journal entry are written atomically, and
        // tracker.changed() runs only after the transaction block returns.
        db.withTransaction {
            eventDao.upsert(listOf(event))
            // Each spec becomes a milestone bound to the new event id and stamped with the same
            // meta.
            milestoneDao.upsert(specs.map { it.toMilestone(event.id, meta) })
            tracker.record(meta, "event", event.id, "create", event.name)
        }
        tracker.changed()
        return event.id
    }

    suspend fun updateEvent(id: String, draft: EventDraft) {
        // An unknown id returns without writing or recording anything.
        val old = eventDao.get(id) ?: return
        val meta = tracker.meta()
        // Fields not named here, such as createdAt, templateId and the review, are kept from the
        // old row; a date not later than now leaves archived as it was, so an archived event moved
        // to another past date stays archived.
        val updated = old.copy(
            name = draft.name.trim(),
            dateTime = draft.dateTime,
            location = draft.location.trim(),
            description = draft.description.trim(),
            categoryId = draft.categoryId,
            recurrence = draft.recurrence.name,
            // Moving the event into the future un-archives it
            archived = if (draft.dateTime > meta.now) false else old.archived,
            updatedAt = meta.now,
            updatedBy = meta.deviceId,
            latitude = draft.latitude,
            longitude = draft.longitude,
            address = draft.address.trim(),
        )
        db.withTransaction {
            eventDao.upsert(listOf(updated))
            // The milestone reset runs only when the timestamp actually differs, so editing just
            // the name or location leaves milestones untouched.
            if (updated.dateTime != old.dateTime) {
                // Milestones placed automatically lose their out-of-window choice when the date moves
                val milestones = milestoneDao.getForEvent(id)
                // Only milestones whose stored choice is "AUTO" are cleared to the empty string;
                // any other stored choice is kept.
                milestoneDao.upsert(milestones.filter { it.outOfWindowChoice == "AUTO" }.map {
                    it.copy(updatedAt = meta.now, updatedBy = meta.deviceId, outOfWindowChoice = "")
                })
            }
            tracker.record(meta, "event", id, "update", updated.name)
        }
        tracker.changed()
    }

    /**
     * Stores the post-event review on the row; a null rating is written as is, so it clears a
     * previous rating, and the write and record run without a transaction.
     */
    suspend fun saveReview(id: String, rating: Int?, note: String) {
        val old = eventDao.get(id) ?: return
        val meta = tracker.meta()
        eventDao.upsert(
            listOf(
                old.copy(
                    reviewRating = rating,
                    reviewNote = note.trim(),
                    updatedAt = meta.now,
                    updatedBy = meta.deviceId,
                ),
            ),
        )
        // The journal label is the event name from the row read before the update.
        tracker.record(meta, "event", id, "update", old.name)
        tracker.changed()
    }

    // Copies an event and records the change; returns null when the source event doesn't exist.
    suspend fun duplicateEvent(id: String, newName: String, newDateTime: Long? = null): String? {
        // The copy's journal entry is recorded here because copyEvent itself does not call the
        // tracker.
        val source = eventDao.get(id) ?: return null
        val meta = tracker.meta()
        // A null newDateTime keeps the source date, so the duplicate lands on the same moment as
        // the original.
        val newId = copyEvent(source, newName, newDateTime ?: source.dateTime, meta)
        tracker.record(meta, "event", newId, "create", newName)
        tracker.changed()
        return newId
    }

    /**
     * Duplique un événement : l'événement lui-même, ses jalons, ses tâches
     * (arborescence de sous-tâches préservée) et sa liste d'équipement, dans
     * une seule transaction. Les identifiants sont régénérés ; seules les
     * tâches rattachées à un jalon de l'événement sont copiées. Le titre et la
     * date sont remplacés, l'avis (note, commentaire) vidé et les tâches remises à non
     * faites. Retourne l'id du nouvel événement.
     */
    private suspend fun copyEvent(source: EventEntity, name: String, dateTime: Long, meta: ChangeMeta): String {
        // The new id is drawn before the transaction so milestones, tasks and equipment can point
        // at it and it can be returned afterwards.
        val newId = ChangeTracker.newId()
        db.withTransaction {
            // idMap links each source milestone id to its fresh id; it serves both as the filter
            // for which tasks are copied and as the lookup for their new milestoneId.
            val idMap = mutableMapOf<String, String>()
            val newMilestones = milestoneDao.getForEvent(source.id).map { m ->
                val id = ChangeTracker.newId(); idMap[m.id] = id
                m.copy(id = id, eventId = newId, updatedAt = meta.now, updatedBy = meta.deviceId)
            }
            // taskMap gives every source task a fresh id up front, so a subtask can be pointed at
            // its parent's new id whatever order the tasks come back in.
            val srcTasks = taskDao.getForEvent(source.id)
            val taskMap = srcTasks.associate { it.id to ChangeTracker.newId() }
            // The event copy keeps all other source fields, including recurrence, category and
            // location, while it resets archived and the review and sets both createdAt and
            // updatedAt to now.
            eventDao.upsert(
                listOf(
                    source.copy(id = newId, name = name, dateTime = dateTime, archived = false, reviewRating = null, reviewNote = "",
                        updatedAt = meta.now, createdAt = meta.now, updatedBy = meta.deviceId)
                )
            )
            // Rows are written in the order event, milestones, tasks, equipment.
            milestoneDao.upsert(newMilestones)
            // A task whose milestoneId is not among the milestones read above is skipped, so
            // getValue on idMap cannot fail for the rest; a parentTaskId absent from taskMap
            // becomes null, making that task top-level.
            val mappedTasks = srcTasks.filter { it.milestoneId in idMap }.map { t ->
                t.copy(
                    id = taskMap.getValue(t.id),
                    eventId = newId,
                    milestoneId = idMap.getValue(t.milestoneId),
                    parentTaskId = t.parentTaskId?.let { taskMap[it] },
                    done = false,
                    doneAt = null,
                    updatedAt = meta.now, updatedBy = meta.deviceId,
                )
            }
            taskDao.upsert(mappedTasks)
            // Equipment is copied with fresh ids and packed reset to false; name, quantity, note
            // and sort order come from the source.
            val newEquipment = equipmentDao.getForEvent(source.id).map { e ->
                e.copy(id = ChangeTracker.newId(), eventId = newId, packed = false, updatedAt = meta.now, updatedBy = meta.deviceId)
            }
            equipmentDao.upsert(newEquipment)
        }
        return newId
    }

    /** Suppression logique (réversible) : marque l'événement comme supprimé. */
    suspend fun deleteEvent(id: String) {
        // An unknown id returns silently; only deletedAt and the stamps change, so restoreEvent
        // can undo it, and the event's milestones and tasks are not touched here.
        val old = eventDao.get(id) ?: return
        // One meta snapshot feeds the row and the journal entry, so deletedAt equals
        // updatedAt.
        val m = tracker.meta()
        eventDao.upsert(
            listOf(
                old.copy(
                    updatedAt = m.now,
                    updatedBy = m.deviceId,
                    deletedAt = m.now,
                )
            )
        )
        tracker.record(m, "event", id, "delete", old.name)
        tracker.changed()
    }

    /** Restaure un événement supprimé logiquement. */
    suspend fun restoreEvent(id: String) {
        // Clears deletedAt and re-stamps the row; an event that was not deleted is still
        // re-stamped and journalled as restored.
        val old = eventDao.get(id) ?: return
        val m = tracker.meta()
        eventDao.upsert(
            listOf(
                old.copy(
                    updatedAt = m.now,
                    updatedBy = m.deviceId,
                    deletedAt = null,
                )
            )
        )
        tracker.record(m, "event", id, "restore", old.name)
        tracker.changed()
    }

    /**
     * Suppression **dure** groupée : retire les lignes de la base, dans une seule transaction.
     */
    suspend fun purgeEvents(ids: List<String>) {
        // An empty list returns before any meta snapshot, so nothing is written and changed() is
        // not called; purgeTrash passes an empty list when no event is old enough.
        if (ids.isEmpty()) return
        val m = tracker.meta()
        // Delegates to the two-argument purgeEvents overload inside one transaction, handing it
        // the same meta snapshot.
        db.withTransaction { purgeEvents(ids, m) }
        tracker.changed()
    }

    // ===== Corbeille (soft delete) =====

    /** Purge définitive des entités supprimées depuis plus de [retentionMs]. */
    suspend fun purgeTrash(now: Long, retentionMs: Long = TRASH_RETENTION_MS) {
        // Example: with now at day 100 in epoch milliseconds and the default 90-day retention,
        // threshold is day 10, and only rows deleted before it are purged.
        val threshold = now - retentionMs
        // Expired events go through purgeEvents first, then each table purges its own rows deleted
        // before the same threshold; these calls are separate, not one transaction.
        purgeEvents(eventDao.deletedBefore(threshold))
        taskDao.purgeDeletedBefore(threshold)
        milestoneDao.purgeDeletedBefore(threshold)
        equipmentDao.purgeDeletedBefore(threshold)
        budgetDao.purgeDeletedBefore(threshold)
        categoryDao.purgeDeletedBefore(threshold)
    }

    // ===== Événements passés : archivage =====

    /**
     * Pour chaque événement actif dont la date est passée depuis plus d'un jour :
     *  1. si l'originale est récurrente -> nouvelle occurrence à la prochaine
     *     date future ;
     *  2. l'originale perd sa récurrence et est marquée archivée.
     * Retourne le nombre d'événements traités.
     */
    suspend fun archivePastEvents(now: Long, zone: ZoneId = ZoneId.systemDefault()): Int {
        // Passé = date de l'événement + 24 h antérieure à maintenant
        val past = eventDao.getActive().filter { it.dateTime + ARCHIVE_DELAY_MS < now }
        // Nothing past returns 0 with no meta snapshot or changed() call; because the comparison
        // is strict, an event at 10:00 is archived by a run after 10:00 the next day, not by one
        // at exactly 10:00.
        if (past.isEmpty()) return 0
        val m = tracker.meta()
        past.forEach { event ->
            val recurrence = RecurrenceRules.of(event.recurrence)
            if (recurrence != Recurrence.NONE) {
                // Both instants are converted in the same zone so the next date is computed on
                // local wall-clock date and time.
                val from = LocalDateTime.ofInstant(Instant.ofEpochMilli(event.dateTime), zone)
                val nowLocal = LocalDateTime.ofInstant(Instant.ofEpochMilli(now), zone)
                // When nextAfter returns null no copy is made, yet the original is still archived
                // below; the copy inherits the source recurrence through copyEvent, so the new
                // occurrence stays recurring.
                RecurrenceRules.nextAfter(from, recurrence, nowLocal)?.let { next ->
                    copyEvent(
                        source = event,
                        name = event.name,
                        dateTime = next.atZone(zone).toInstant().toEpochMilli(),
                        meta = m,
                    )
                }
            }
            // Every past event, recurring or not, is archived with its recurrence cleared to
            // "NONE".
            eventDao.upsert(
                listOf(
                    event.copy(
                        recurrence = "NONE",
                        archived = true,
                        updatedAt = m.now,
                        updatedBy = m.deviceId,
                    )
                )
            )
        }
        tracker.changed()
        // The count is of past events handled, not of occurrences created.
        return past.size
    }

    // ── Milestones ────────────────────────────────────────────────────────

    suspend fun addMilestone(eventId: String, spec: MilestoneSpec): String {
        val meta = tracker.meta()
        // The returned id is the one on the entity built from the spec, event id and meta.
        val entity = spec.toMilestone(eventId, meta)
        milestoneDao.upsert(listOf(entity))
        tracker.record(meta, "milestone", entity.id, "create", spec.label)
        tracker.changed()
        return entity.id
    }

    suspend fun updateMilestone(id: String, spec: MilestoneSpec) {
        val existing = milestoneDao.get(id) ?: return
        val meta = tracker.meta()
        // Only amount, unit or customTimeMinutes count as a time change, so a label-only edit
        // keeps the stored out-of-window choice.
        val timeChanged = existing.offsetAmount != spec.amount ||
            existing.offsetUnit != spec.unit ||
            existing.customTimeMinutes != spec.customTimeMinutes
        milestoneDao.upsert(
            listOf(
                existing.copy(
                    label = spec.label.trim(),
                    offsetAmount = spec.amount,
                    offsetUnit = spec.unit,
                    customTimeMinutes = spec.customTimeMinutes,
                    updatedAt = meta.now,
                    updatedBy = meta.deviceId,
                    // A newly chosen time invalidates any previous out-of-window answer.
                    outOfWindowChoice = if (timeChanged) "" else existing.outOfWindowChoice,
                ),
            ),
        )
        // The journal label is the spec label as passed, untrimmed, while the row stores the
        // trimmed one.
        tracker.record(meta, "milestone", id, "update", spec.label)
        tracker.changed()
    }

    suspend fun setOutOfWindowChoice(id: String, choice: OutOfWindowChoice) {
        val e = milestoneDao.get(id) ?: return
        val m = tracker.meta()
        // The enum's name is stored as a string, the same column updateEvent compares against
        // "AUTO" and clears to "".
        milestoneDao.upsert(listOf(e.copy(
            outOfWindowChoice = choice.name,
            updatedAt = m.now, updatedBy = m.deviceId,
        )))
        tracker.record(m, "milestone", id, "update", label = e.label)
        tracker.changed()
    }

    suspend fun deleteMilestone(id: String, moveTasksTo: String?) {
        val e = milestoneDao.get(id) ?: return
        val m = tracker.meta()
        // Atomise la réaffectation (ou le cascade-delete) des tâches + milestone.
        db.withTransaction {
            // Tasks are read inside the transaction so their reassignment or deletion commits
            // together with the milestone's tombstone.
            val orphaned = taskDao.getForMilestone(id)
            val updated = orphaned.map { t ->
                val reassigned = moveTasksTo != null
                t.copy(
                    milestoneId = moveTasksTo ?: t.milestoneId,
                    updatedAt = m.now, updatedBy = m.deviceId,
                    deletedAt = if (!reassigned) m.now else t.deletedAt,
                )
            }
            taskDao.upsert(updated)
            // The milestone itself is soft-deleted with the same timestamp as its tasks.
            milestoneDao.upsert(listOf(e.copy(
                updatedAt = m.now, updatedBy = m.deviceId, deletedAt = m.now,
            )))
            tracker.record(m, "milestone", id, "delete", label = e.label)
        }
        tracker.changed()
    }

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
        val meta = tracker.meta()
        // Example: a milestone whose highest sortOrder is 4 puts the new task at 5; an empty
        // milestone gives -1 + 1 = 0.
        val order = (taskDao.getForMilestone(milestoneId).maxOfOrNull { it.sortOrder } ?: -1) + 1
        // Subtasks share this numbering, since sortOrder is counted across every task
        // getForMilestone returns for the milestone.
        val task = TaskEntity(
            id = ChangeTracker.newId(), eventId = eventId, milestoneId = milestoneId,
            parentTaskId = parentTaskId, title = title.trim(), note = note.trim(),
            priority = priority, sortOrder = order,
            updatedAt = meta.now, updatedBy = meta.deviceId,
        )
        // Written without a transaction, then journalled with the trimmed title.
        taskDao.upsert(listOf(task))
        tracker.record(meta, "task", task.id, "create", task.title)
        tracker.changed()
        return task.id
    }

    suspend fun updateTask(id: String, title: String, note: String, priority: Int, milestoneId: String? = null) {
        val old = taskDao.get(id) ?: return
        val m = tracker.meta()
        // A null milestoneId keeps the task in its current milestone.
        val newMs = milestoneId ?: old.milestoneId
        db.withTransaction {
            taskDao.upsert(listOf(old.copy(title = title.trim(), note = note.trim(), priority = priority,
                milestoneId = newMs, updatedAt = m.now, updatedBy = m.deviceId)))
            // Only when the milestone actually changes are direct children (parentTaskId == id)
            // moved along; deeper descendants are not scanned.
            if (newMs != old.milestoneId) {
                // Un jalon change : on ventile aussi les sous-tâches dans le nouveau jalon
                taskDao.upsert(taskDao.getForEvent(old.eventId).filter { it.parentTaskId == id }.map { child ->
                    child.copy(milestoneId = newMs, updatedAt = m.now, updatedBy = m.deviceId)
                })
            }
            // The journal label is the untrimmed title argument.
            tracker.record(m, "task", id, "update", title)
        }
        tracker.changed()
    }

    suspend fun setTaskDone(id: String, done: Boolean) {
        val old = taskDao.get(id) ?: return
        // Setting the same state again returns early, so doneAt keeps its first time and no
        // journal entry or changed() follows.
        if (old.done == done) return
        val m = tracker.meta()
        // doneAt is set to now when marking done and cleared when unmarking.
        taskDao.upsert(listOf(old.copy(done = done, doneAt = if (done) m.now else null, updatedAt = m.now, updatedBy = m.deviceId)))
        tracker.record(m, "task", id, "update", old.title)
        tracker.changed()
    }

    /**
     * Sets `done` on every task in `ids`, one after another.
     */
    suspend fun setTasksDone(ids: List<String>) {
        // Each id gets its own read, write, meta and journal entry with no shared transaction; ids
        // already done or unknown are skipped by setTaskDone.
        for (id in ids) setTaskDone(id, true)
    }

    /**
     * Soft-deletes a task: sets deleted_at + metadata and propagates to its direct subtasks.
     * No-op on an unknown id.
     */
    suspend fun deleteTask(id: String) {
        val old = taskDao.get(id) ?: return
        val meta = tracker.meta()
        db.withTransaction {
            // All tasks of the event are scanned for direct children, and the task itself is
            // appended so it and its subtasks get one identical deletedAt.
            val toDelete = taskDao.getForEvent(old.eventId)
                .filter { it.parentTaskId == id }
                .plus(old)
                .map { it.copy(deletedAt = meta.now, updatedAt = meta.now, updatedBy = meta.deviceId) }
            taskDao.upsert(toDelete)
            // One journal entry is recorded for the parent only, not for each subtask.
            tracker.record(meta, "task", id, "delete", old.title)
        }
        tracker.changed()
    }

    suspend fun restoreTask(id: String) {
        val old = taskDao.get(id) ?: return
        val meta = tracker.meta()
        db.withTransaction {
            // Children are matched by parent id and an identical deletedAt, which deleteTask and
            // deleteMilestone give to every row they soft-delete in one call; a child deleted in a
            // separate call stays deleted.
            val tasks = taskDao.getAll()
            // Subtasks deleted together with this task come back with it
            val children = tasks.filter { it.parentTaskId == id && it.deletedAt == old.deletedAt }
            // If the event has no milestones at all, the old milestoneId is kept.
            val milestones = milestoneDao.getForEvent(old.eventId)
            // Keep the old milestone if it still exists, otherwise fall back to the event's first one
            val milestoneId = if (milestones.any { it.id == old.milestoneId }) old.milestoneId else milestones.firstOrNull()?.id ?: old.milestoneId
            // Restored children are put in the same milestone as the restored task, even if they
            // sat elsewhere before.
            taskDao.upsert((children + old).map { it.copy(milestoneId = milestoneId, updatedAt = meta.now, updatedBy = meta.deviceId, deletedAt = null) })
            tracker.record(meta, "task", id, "restore", old.title)
        }
        tracker.changed()
    }

    suspend fun addEquipment(eventId: String, name: String, quantity: Int, note: String): String {
        val meta = tracker.meta()
        // The next position follows the highest sortOrder, not the count: items at 0 and 2 give
        // the new one 3, and an empty list gives 0.
        val nextOrder = equipmentDao.getForEvent(eventId).maxOfOrNull { it.sortOrder + 1 } ?: 0
        // Quantity is clamped so zero or negative input is stored as 1.
        val item = EquipmentEntity(ChangeTracker.newId(), eventId, name.trim(), quantity.coerceAtLeast(1), note.trim(), sortOrder = nextOrder, updatedAt = meta.now, updatedBy = meta.deviceId)
        equipmentDao.upsert(listOf(item))
        tracker.record(meta, "equipment", item.id, "create", item.name)
        tracker.changed()
        return item.id
    }

    suspend fun updateEquipment(id: String, name: String, quantity: Int, note: String) {
        val old = equipmentDao.get(id) ?: return
        val meta = tracker.meta()
        // Same clamp to at least 1 as addEquipment; the journal label below is the untrimmed name
        // argument.
        equipmentDao.upsert(
            listOf(
                old.copy(
                    name = name.trim(),
                    quantity = quantity.coerceAtLeast(1),
                    note = note.trim(),
                    updatedAt = meta.now,
                    updatedBy = meta.deviceId,
                ),
            ),
        )
        tracker.record(meta, "equipment", id, "update", name)
        tracker.changed()
    }

    suspend fun setEquipmentPacked(id: String, packed: Boolean) {
        // An unknown id returns; only packed and the stamps change, and no record call is made for
        // it.
        val old = equipmentDao.get(id) ?: return
        val meta = tracker.meta()
        equipmentDao.upsert(
            listOf(
                old.copy(
                    packed = packed,
                    updatedAt = meta.now,
                    updatedBy = meta.deviceId,
                ),
            ),
        )
        tracker.changed()
    }

    suspend fun deleteEquipment(id: String) {
        // An unknown id returns without effect.
        val old = equipmentDao.get(id) ?: return
        val meta = tracker.meta()
        // Soft delete: the row is kept and marked with a deletion time.
        equipmentDao.upsert(
            listOf(
                old.copy(updatedAt = meta.now, updatedBy = meta.deviceId, deletedAt = meta.now),
            ),
        )
        tracker.record(meta, "equipment", id, "delete", old.name)
        tracker.changed()
    }

    /** Crée une catégorie (id null ou inconnu) ou met à jour une existante (par id). */
    suspend fun saveCategory(id: String?, name: String, color: Long): String {
        val m = tracker.meta()
        // A null id and an id with no row both reach the creation branch, which draws a fresh id
        // instead of reusing the caller's.
        val existing = if (id != null) categoryDao.get(id) else null
        val entity = if (existing != null) {
            existing.copy(name = name.trim(), color = color, updatedAt = m.now, updatedBy = m.deviceId)
        } else {
            // Appends at the end: with 3 existing rows, sortOrder is 3.
            CategoryEntity(
                id = ChangeTracker.newId(), name = name.trim(), color = color,
                sortOrder = categoryDao.getAll().size, updatedAt = m.now, updatedBy = m.deviceId,
            )
        }
        categoryDao.upsert(listOf(entity))
        // The action is "create" or "update" depending on whether a row was found.
        tracker.record(m, "category", entity.id, if (existing == null) "create" else "update", entity.name)
        tracker.changed()
        return entity.id
    }

    /** Supprime une catégorie (tombstone). */
    suspend fun deleteCategory(id: String) {
        // The category is tombstoned only; events whose categoryId points at it are left as they
        // are.
        val c = categoryDao.get(id) ?: return
        val m = tracker.meta()
        categoryDao.upsert(listOf(c.copy(updatedAt = m.now, updatedBy = m.deviceId, deletedAt = m.now)))
        tracker.record(m, "category", id, "delete", c.name)
        tracker.changed()
    }

    /** Insère les catégories données seulement si la table est vide. */
    suspend fun seedCategoriesIfEmpty(names: List<Pair<String, Long>>) {
        // Seeding is skipped as soon as the DAO reports any row.
        if (categoryDao.count() > 0) return
        val m = tracker.meta()
        // Each pair is name then color, and sortOrder follows list position from 0; names are
        // stored untrimmed and no journal entry or changed() call follows.
        categoryDao.upsert(names.mapIndexed { i, (n, c) ->
            CategoryEntity(id = ChangeTracker.newId(), name = n, color = c, sortOrder = i,
                updatedAt = m.now, updatedBy = m.deviceId)
        })
    }

    // ── Budgets ───────────────────────────────────────────────────────────────

    suspend fun saveBudgetItem(
        id: String?,
        eventId: String,
        label: String,
        amountCents: Long,
        paid: Boolean,
    ) {
        // One meta snapshot, so updatedAt, updatedBy and the recorded change share the same
        // time and device.
        val m = tracker.meta()
        // A null id or an id without a row creates a new item with a fresh id; otherwise the
        // existing row keeps its id and eventId, and the eventId argument is ignored.
        val old = id?.let { budgetDao.get(it) }
        val e = if (old == null) BudgetItemEntity(
            id = ChangeTracker.newId(), eventId = eventId, label = label.trim(),
            amountCents = amountCents, paid = paid,
            updatedAt = m.now, updatedBy = m.deviceId,
        ) else old.copy(
            label = label.trim(), amountCents = amountCents, paid = paid,
            updatedAt = m.now, updatedBy = m.deviceId,
        )
        budgetDao.upsert(listOf(e))
        tracker.record(m, "budget", e.id, if (old == null) "create" else "update", e.label)
        tracker.changed()
    }

    // Soft delete: the item is kept with a deletion timestamp so the change can be synced.
    suspend fun deleteBudgetItem(id: String) {
        // An unknown id returns without effect.
        val old = budgetDao.get(id) ?: return
        val m = tracker.meta()
        budgetDao.upsert(listOf(old.copy(updatedAt = m.now, updatedBy = m.deviceId, deletedAt = m.now)))
        tracker.record(m, "budget", id, "delete", old.label)
        tracker.changed()
    }

    // ── Attachments ───────────────────────────────────────────────────────────

    suspend fun addAttachment(eventId: String, name: String, uri: String, mimeType: String) {
        // Attachments bypass the tracker. No change is recorded, and addedAt uses the local
        // clock.
        attachmentDao.insert(
            AttachmentEntity(
                id = ChangeTracker.newId(), eventId = eventId, name = name,
                uri = uri, mimeType = mimeType, addedAt = System.currentTimeMillis(),
            )
        )
    }

    /**
     * Unlike the tracked entities, attachments are removed through attachmentDao.delete with no
     * tombstone, journal entry or changed() call.
     */
    suspend fun deleteAttachment(id: String) {
        attachmentDao.delete(id)
    }

    /**
     * Both delays are in milliseconds: ARCHIVE_DELAY_MS is 86,400,000 and TRASH_RETENTION_MS is
     * 7,776,000,000, which exceeds Int range and so relies on the Long factors.
     */
    companion object {
        /** Délai avant archivage automatique (24 h). */
        const val ARCHIVE_DELAY_MS = 24L * 60L * 60L * 1000L

        /** Délai avant suppression définitive de la corbeille (90 jours). */
        const val TRASH_RETENTION_MS = 90L * 24L * 60L * 60L * 1000L
    }
}
