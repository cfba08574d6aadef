package fr.quavivia.kairos.data.repo

import fr.quavivia.kairos.data.db.EventDao
import fr.quavivia.kairos.data.db.EventEntity
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EventRepository @Inject constructor(
    private val eventDao: EventDao,
    private val tracker: ChangeTracker
) {

    // Copies an event and records the change; returns null when the source event doesn't exist.
    suspend fun duplicateEvent(id: String, newName: String, newDateTime: Long?): String? {
        val source = eventDao.get(id) ?: return null
        // Fetched once so the copy and its change record share the same meta.
        val meta = tracker.meta()
        // A null newDateTime keeps the source event's time.
        val newId = copyEvent(source, newName, newDateTime ?: source.dateTime, meta)
        tracker.record(meta, "event", newId, "create", newName)
        tracker.changed()
        return newId
    }

}
