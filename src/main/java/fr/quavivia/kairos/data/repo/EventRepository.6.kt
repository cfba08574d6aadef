package fr.quavivia.kairos.data.repo

import fr.quavivia.kairos.data.db.BudgetDao
import fr.quavivia.kairos.data.db.CategoryDao
import fr.quavivia.kairos.data.db.EquipmentDao
import fr.quavivia.kairos.data.db.EventDao
import fr.quavivia.kairos.data.db.EventEntity
import fr.quavivia.kairos.data.db.MilestoneDao
import fr.quavivia.kairos.data.db.Recurrence
import fr.quavivia.kairos.data.db.TaskDao
import fr.quavivia.kairos.domain.RecurrenceRules
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EventRepository @Inject constructor(
    private val eventDao: EventDao,
    private val milestoneDao: MilestoneDao,
    private val taskDao: TaskDao,
    private val equipmentDao: EquipmentDao,
    private val categoryDao: CategoryDao,
    private val budgetDao: BudgetDao,
    private val tracker: ChangeTracker,
) {
    // ===== Corbeille (soft delete) =====

    /** Purge définitive des entités supprimées depuis plus de [retentionMs]. */
    suspend fun purgeTrash(now: Long, retentionMs: Long) {
        // With now = 1,000,000 and retentionMs = 400,000, rows deleted before 600,000 are purged.
        val threshold = now - retentionMs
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
        val past = eventDao.getActive().filter { it.dateTime + 86_400_000L < now }
        if (past.isEmpty()) return 0
        // One metadata snapshot is used for the whole batch, so every row written here shares the
        // same updatedAt and deviceId.
        val m = tracker.meta()
        past.forEach { event ->
            val recurrence = RecurrenceRules.of(event.recurrence)
            if (recurrence != Recurrence.NONE) {
                // Both times are converted in the same zone, so the next date is computed on local
                // calendar values rather than raw milliseconds.
                val from = LocalDateTime.ofInstant(Instant.ofEpochMilli(event.dateTime), zone)
                val nowLocal = LocalDateTime.ofInstant(Instant.ofEpochMilli(now), zone)
                // If no next date is returned, no copy is made, but the original is still archived
                // below.
                RecurrenceRules.nextAfter(from, recurrence, nowLocal)?.let { next ->
                    copyEvent(
                        source = event,
                        name = event.name,
                        dateTime = next.atZone(zone).toInstant().toEpochMilli(),
                        meta = m,
                    )
                }
            }
            // This runs for every past event. Clearing the recurrence keeps a later run from
            // creating another occurrence from this row.
            eventDao.upsert(
                listOf(
                    event.copy(
                        recurrence = "NONE",
                        archived = true,
                        updatedAt = m.now,
                        deviceId = m.deviceId,
                    )
                )
            )
        }
        // Notified once per run, and only when at least one event was processed.
        tracker.changed()
        return past.size
    }
}
