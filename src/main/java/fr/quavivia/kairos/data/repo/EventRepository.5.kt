package fr.quavivia.kairos.data.repo

import androidx.room.withTransaction
import fr.quavivia.kairos.data.db.EventDao
import fr.quavivia.kairos.data.db.KairosDatabase
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EventRepository @Inject constructor(
    private val db: KairosDatabase,
    val eventDao: EventDao,
    val tracker: ChangeTracker,
) {

    /** Suppression logique (réversible) : marque l'événement comme supprimé. */
    suspend fun deleteEvent(id: String) {
        // An unknown id writes and records nothing.
        val old = eventDao.get(id) ?: return
        // One meta snapshot feeds the row and the journal entry, so deletedAt equals
        // lastModifiedAt.
        val m = tracker.meta()
        val now = m.now
        eventDao.upsert(
            listOf(
                old.copy(
                    lastModifiedAt = m.now,
                    lastModifiedBy = m.deviceId,
                    deletedAt = now,
                )
            )
        )
        tracker.record(m, "event", id, "delete", old.name)
        tracker.changed()
    }

    /** Restaure un événement supprimé logiquement. */
    suspend fun restoreEvent(id: String) {
        val old = eventDao.get(id) ?: return
        val m = tracker.meta()
        eventDao.upsert(
            listOf(
                old.copy(
                    lastModifiedAt = m.now,
                    lastModifiedBy = m.deviceId,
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
        if (ids.isEmpty()) return
        val m = tracker.meta()
        db.withTransaction {
            // Journalise chaque ligne avant de la retirer.
            for (id in ids) {
                // Names are read before deleteByIds, since get finds nothing afterwards. Missing
                // ids get no journal entry but still go to deleteByIds.
                val old = eventDao.get(id) ?: continue
                tracker.record(m, "event", id, "purge", old.name)
            }
            eventDao.deleteByIds(ids)
        }
        // Runs only once the transaction has returned, so listeners see the committed state.
        tracker.changed()
    }

}
