package fr.quavivia.kairos.data.repo

import androidx.room.withTransaction
import fr.quavivia.kairos.data.db.EventDao
import fr.quavivia.kairos.data.db.KairosDatabase
import fr.quavivia.kairos.data.db.MilestoneDao
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EventRepository @Inject constructor(
    private val db: KairosDatabase,
    private val eventDao: EventDao,
    private val milestoneDao: MilestoneDao,
    private val tracker: ChangeTracker,
) {

    suspend fun updateEvent(id: String, draft: EventDraft) {
        // An unknown id writes, records and notifies nothing.
        val old = eventDao.get(id) ?: return
        // One snapshot, so the event, its milestones and the change record share the same
        // timestamp and device id.
        val meta = tracker.meta()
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
            deviceId = meta.deviceId,
            latitude = draft.latitude,
            longitude = draft.longitude,
            address = draft.address.trim(),
        )
        // The event row, the milestone reset and the change record commit together, so a failure
        // leaves none of them written.
        db.withTransaction {
            eventDao.upsert(listOf(updated))
            if (updated.dateTime != old.dateTime) {
                // Milestones placed automatically lose their out-of-window choice when the date moves
                val milestones = milestoneDao.getForEvent(id)
                milestoneDao.upsert(milestones.filter { it.outOfWindowChoice == "AUTO" }.map {
                    it.copy(updatedAt = meta.now, deviceId = meta.deviceId, outOfWindowChoice = "")
                })
            }
            tracker.record(meta, "event", id, "update", updated.name)
        }
        // Called only after the transaction has committed, so listeners never see uncommitted
        // writes.
        tracker.changed()
    }

    suspend fun saveReview(id: String, rating: Int?, note: String) {
        val old = eventDao.get(id) ?: return
        val meta = tracker.meta()
        eventDao.upsert(
            listOf(
                old.copy(
                    rating = rating,
                    note = note.trim(),
                    updatedAt = meta.now,
                    deviceId = meta.deviceId,
                ),
            ),
        )
        // The review leaves the name unchanged, so the stored name is recorded.
        tracker.record(meta, "event", id, "update", old.name)
        tracker.changed()
    }

}
