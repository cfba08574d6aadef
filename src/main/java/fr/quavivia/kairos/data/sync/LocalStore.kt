/*
 * Moves the whole synchronized state between the Room database and KairosBundle. snapshot reads
 * every table inside one transaction. apply and replaceAll write a bundle back with upserts, and
 * replaceAll first wipes the tables through clearSyncedTables. The sync base is stored as flat
 * (type, id, timestamp) rows and handed out as a nested map keyed by type, then id. Conflicts
 * found by a merge are saved one per entity; resolveConflict later decodes the chosen JSON side,
 * writes it back, moves the base to the remote timestamp and drops the conflict, all in one
 * transaction.
 */
package fr.quavivia.kairos.data.sync

import androidx.room.withTransaction
import fr.quavivia.kairos.data.db.BudgetDao
import fr.quavivia.kairos.data.db.BudgetItemEntity
import fr.quavivia.kairos.data.db.CategoryDao
import fr.quavivia.kairos.data.db.CategoryEntity
import fr.quavivia.kairos.data.db.ChangeLogDao
import fr.quavivia.kairos.data.db.ConflictDao
import fr.quavivia.kairos.data.db.ConflictEntity
import fr.quavivia.kairos.data.db.EquipmentDao
import fr.quavivia.kairos.data.db.EquipmentEntity
import fr.quavivia.kairos.data.db.EventDao
import fr.quavivia.kairos.data.db.EventEntity
import fr.quavivia.kairos.data.db.KairosDatabase
import fr.quavivia.kairos.data.db.MilestoneDao
import fr.quavivia.kairos.data.db.MilestoneEntity
import fr.quavivia.kairos.data.db.SyncBaseDao
import fr.quavivia.kairos.data.db.SyncBaseEntity
import fr.quavivia.kairos.data.db.TaskDao
import fr.quavivia.kairos.data.db.TaskEntity
import fr.quavivia.kairos.data.db.TemplateDao
import fr.quavivia.kairos.data.db.TemplateEntity
import fr.quavivia.kairos.data.db.TemplateEquipmentEntity
import fr.quavivia.kairos.data.db.TemplateMilestoneEntity
import fr.quavivia.kairos.data.db.TemplateTaskEntity
import fr.quavivia.kairos.data.repo.ChangeTracker
import fr.quavivia.kairos.data.settings.SettingsRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.decodeFromString

/** Vide les tables synchronisées. */
internal fun KairosDatabase.clearSyncedTables() {
    // Raw DELETE statements run on the writable database directly rather than through the DAOs.
    // Besides the entity tables, sync_base, conflicts and reminder_state are emptied, so a cleared
    // database keeps no base points and no pending conflicts.
    val sql = openHelper.writableDatabase
    listOf(
        "categories", "events", "milestones", "tasks", "equipment",
        "templates", "template_milestones", "template_tasks", "template_equipment", "budget_items",
        "sync_base", "conflicts", "reminder_state",
    ).forEach { sql.execSQL("DELETE FROM $it") }
}

/**
 * Pont entre la base Room et le moteur de sync. Fournit un *instantané* de tout
 * l'état local sous une forme sérialisable ([KairosBundle]) et sait ré-appliquer
 * un bundle.
 */
@Singleton
class LocalStore @Inject constructor(
    private val db: KairosDatabase,
    private val categoryDao: CategoryDao,
    private val eventDao: EventDao,
    private val milestoneDao: MilestoneDao,
    private val taskDao: TaskDao,
    private val equipmentDao: EquipmentDao,
    private val templateDao: TemplateDao,
    private val budgetDao: BudgetDao,
    private val changeLogDao: ChangeLogDao,
    private val syncBaseDao: SyncBaseDao,
    private val conflictDao: ConflictDao,
    private val settings: SettingsRepository,
) {

    /**
     * Reading every table inside one transaction means no write can land between two getAll calls
     * and leave the tables captured at different moments. now only fills exportedAt, so a caller
     * can pass a fixed time.
     */
    suspend fun snapshot(now: Long = System.currentTimeMillis()): KairosBundle = db.withTransaction {
        KairosBundle(
            deviceId = settings.deviceId(),
            deviceName = settings.current().deviceName,
            exportedAt = now,
            categories = categoryDao.getAll(),
            events = eventDao.getAll(),
            milestones = milestoneDao.getAll(),
            tasks = taskDao.getAll(),
            equipment = equipmentDao.getAll(),
            templates = templateDao.getAll(),
            templateMilestones = templateDao.getAllMilestones(),
            templateTasks = templateDao.getAllTasks(),
            templateEquipment = templateDao.getAllEquipment(),
            budget = budgetDao.getAll(),
            history = changeLogDao.getAll(),
        )
    }

    /**
     * Only upserts, never deletes: bundle rows add to or overwrite local rows with the same key,
     * and local rows absent from the bundle stay as they are. Everything is written in one
     * transaction, so a failing upsert rolls back the ones before it.
     */
    suspend fun apply(bundle: KairosBundle) = db.withTransaction {
        categoryDao.upsert(bundle.categories)
        eventDao.upsert(bundle.events)
        milestoneDao.upsert(bundle.milestones)
        taskDao.upsert(bundle.tasks)
        equipmentDao.upsert(bundle.equipment)
        templateDao.upsert(bundle.templates)
        templateDao.upsertMilestones(bundle.templateMilestones)
        templateDao.upsertTasks(bundle.templateTasks)
        templateDao.upsertEquipment(bundle.templateEquipment)
        budgetDao.upsert(bundle.budget)
        // The trim runs after the upsert, so incoming history entries are counted when the log is
        // cut back.
        changeLogDao.upsert(bundle.history)
        // Borne le journal à 1000 entrées.
        changeLogDao.trim(ChangeTracker.HISTORY_SIZE)
    }

    // ── Base de synchro ─────────────────────────────────────────────────────
    suspend fun base(): Map<String, Map<String, Long>> =
        syncBaseDao.getAll().groupBy { it.entityType }
            .mapValues { (_, rows) -> rows.associate { it.entityId to it.baseUpdatedAt } }

    /**
     * Does the inverse of base(): {event={e1=100}, task={t1=50}} becomes the rows (event, e1, 100)
     * and (task, t1, 50). Entries are only upserted, so ids missing from the map keep their old
     * rows.
     */
    suspend fun saveBase(base: Map<String, Map<String, Long>>) {
        syncBaseDao.upsert(
            base.flatMap { (type, entries) ->
                entries.map { (id, ts) -> SyncBaseEntity(type, id, ts) }
            },
        )
    }

    // ── Conflits ────────────────────────────────────────────────────────────
    suspend fun saveConflicts(conflicts: List<ConflictRecord>, now: Long) = db.withTransaction {
        // The delete comes before each insert within one transaction. If the list holds two
        // records with the same type and id, the later one is kept. An empty list writes nothing.
        conflicts.forEach { c ->
            conflictDao.deleteFor(c.type, c.id) // un seul conflit par entité
            conflictDao.insert(
                ConflictEntity(
                    entityType = c.type,
                    entityId = c.id,
                    label = c.label,
                    localJson = c.localJson,
                    remoteJson = c.remoteJson,
                    localUpdatedAt = c.localUpdatedAt,
                    remoteUpdatedAt = c.remoteUpdatedAt,
                    localDevice = c.localDevice,
                    remoteDevice = c.remoteDevice,
                    detectedAt = now,
                ),
            )
        }
    }

    /**
     * Résout un conflit en gardant soit la version locale soit la version distante,
     * réécrit l'entité dans la base, met à jour la base de synchro et retire le conflit.
     */
    suspend fun resolveConflict(
        conflict: ConflictEntity,
        keepLocal: Boolean,
        deviceId: String,
        now: Long,
    ) = db.withTransaction {
        // keepLocal picks which stored JSON becomes the entity; the other side is gone once the
        // conflict row is deleted.
        val json = if (keepLocal) conflict.localJson else conflict.remoteJson
        val j = BundleCodec.json
        // Whichever side is kept is restamped with now and with this device's id, whether it came
        // from the local or the remote JSON.
        // An entityType matching none of these branches writes no entity, yet the base is still
        // updated and the conflict still deleted below.
        when (conflict.entityType) {
            "category" -> {
                // decodeFromString throws on JSON that does not fit the entity class. The
                // exception leaves withTransaction, so nothing is written and the conflict row
                // stays. Each branch below behaves the same way.
                val e = j.decodeFromString<CategoryEntity>(json).copy(updatedAt = now, updatedBy = deviceId)
                categoryDao.upsert(listOf(e))
            }
            "event" -> {
                val e = j.decodeFromString<EventEntity>(json).copy(updatedAt = now, updatedBy = deviceId)
                eventDao.upsert(listOf(e))
            }
            "milestone" -> {
                val e = j.decodeFromString<MilestoneEntity>(json).copy(updatedAt = now, updatedBy = deviceId)
                milestoneDao.upsert(listOf(e))
            }
            "task" -> {
                val e = j.decodeFromString<TaskEntity>(json).copy(updatedAt = now, updatedBy = deviceId)
                taskDao.upsert(listOf(e))
            }
            "equipment" -> {
                val e = j.decodeFromString<EquipmentEntity>(json).copy(updatedAt = now, updatedBy = deviceId)
                equipmentDao.upsert(listOf(e))
            }
            "template" -> {
                val e = j.decodeFromString<TemplateEntity>(json).copy(updatedAt = now, updatedBy = deviceId)
                templateDao.upsert(listOf(e))
            }
            "template_milestone" -> {
                val e = j.decodeFromString<TemplateMilestoneEntity>(json).copy(updatedAt = now, updatedBy = deviceId)
                templateDao.upsertMilestones(listOf(e))
            }
            "template_task" -> {
                val e = j.decodeFromString<TemplateTaskEntity>(json).copy(updatedAt = now, updatedBy = deviceId)
                templateDao.upsertTasks(listOf(e))
            }
            "template_equipment" -> {
                val e = j.decodeFromString<TemplateEquipmentEntity>(json).copy(updatedAt = now, updatedBy = deviceId)
                templateDao.upsertEquipment(listOf(e))
            }
            "budget" -> {
                val e = j.decodeFromString<BudgetItemEntity>(json).copy(updatedAt = now, updatedBy = deviceId)
                budgetDao.upsert(listOf(e))
            }
        }
        // Point de base = timestamp distant.
        syncBaseDao.upsert(listOf(SyncBaseEntity(conflict.entityType, conflict.entityId, conflict.remoteUpdatedAt)))
        // The row is removed last, by its own id rather than entityId. The conflict therefore
        // disappears only after the entity and the base have been written in the same transaction.
        conflictDao.delete(conflict.id)
    }

    /** Remplace entièrement le contenu local par le bundle. */
    suspend fun replaceAll(bundle: KairosBundle) = db.withTransaction {
        // Clearing and refilling share one transaction, and apply's own withTransaction joins it.
        // A failure while applying also undoes the deletes instead of leaving empty tables.
        db.clearSyncedTables()
        apply(bundle)
    }

    /**
     * Loads every conflict row just to count them; zero means nothing is waiting to be resolved.
     */
    suspend fun pendingConflicts(): Int = conflictDao.getAll().size
}
