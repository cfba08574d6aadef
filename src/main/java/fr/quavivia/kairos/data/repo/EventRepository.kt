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
import fr.quavivia.kairos.data.db.TaskDao
import fr.quavivia.kairos.data.db.TaskEntity
import fr.quavivia.kairos.data.settings.MilestoneSpec
import fr.quavivia.kairos.data.settings.SettingsRepository
import kotlinx.coroutines.flow.Flow
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Accès aux événements et à leurs données liées ; les créations sont tracées via [ChangeTracker].
 */
@Singleton
class EventRepository @Inject constructor(
    private val db: KairosDatabase,
    private val eventDao: EventDao,
    private val milestoneDao: MilestoneDao,
    private val taskDao: TaskDao,
    private val equipmentDao: EquipmentDao,
    private val categoryDao: CategoryDao,
    private val budgetDao: BudgetDao,
    private val attachmentDao: AttachmentDao,
    private val settings: SettingsRepository,
    private val tracker: ChangeTracker,
) {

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
        // One meta is read up front so the event, its milestones and the change record share the
        // same timestamp and device id. Reading it again later would let them drift apart.
        val meta = tracker.meta()
        // Text fields are trimmed before storage. The recurrence is stored by its enum name, so
        // renaming an enum constant changes what is written.
        val event = EventEntity(
            id = ChangeTracker.newId(),
            name = draft.name.trim(),
            dateTime = draft.dateTime,
            location = draft.location.trim(),
            description = draft.description.trim(),
            categoryId = draft.categoryId,
            recurrence = draft.recurrence.name,
            fromTemplateId = templateId,
            createdAt = meta.now,
            updatedAt = meta.now,
            deviceId = meta.deviceId,
            latitude = draft.latitude,
            longitude = draft.longitude,
            address = draft.address.trim(),
        )
        // Only a null list falls back to the settings defaults. An empty list is used as given and
        // creates an event with no milestones.
        val specs = milestones ?: settings.current().defaultMilestones
        // The event, its milestones and the change record are written in one transaction. If any
        // write throws, none of them is kept.
        db.withTransaction {
            eventDao.upsert(listOf(event))
            milestoneDao.upsert(specs.map { it.toMilestone(event.id, meta) })
            tracker.record(meta, "event", event.id, "create", event.name)
        }
        // Runs only after the transaction has committed. A failed write throws before reaching
        // this, so no change is signalled for it.
        tracker.changed()
        return event.id
    }

    /**
     * ARCHIVE_DELAY_MS is 86,400,000 ms and TRASH_RETENTION_MS is 7,776,000,000 ms. The second
     * exceeds the Int range, which is why both are built from Long factors.
     */
    companion object {
        /** Délai avant archivage automatique (24 h). */
        const val ARCHIVE_DELAY_MS = 24L * 60L * 60L * 1000L

        /** Délai avant suppression définitive de la corbeille (90 jours). */
        const val TRASH_RETENTION_MS = 90L * 24L * 60L * 60L * 1000L
    }
}
