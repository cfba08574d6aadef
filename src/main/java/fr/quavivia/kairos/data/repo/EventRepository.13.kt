package fr.quavivia.kairos.data.repo

import fr.quavivia.kairos.data.db.EquipmentDao
import fr.quavivia.kairos.data.db.EquipmentEntity
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EventRepository @Inject constructor(
    private val equipmentDao: EquipmentDao,
    private val tracker: ChangeTracker,
    ) {
    /**
     * Name and note are trimmed, and quantity is raised to at least 1, so 0 or -3 is stored as 1.
     */
    suspend fun updateEquipment(id: String, name: String, quantity: Int, note: String) {
        // An unknown id returns silently, and nothing is written or recorded.
        val old = equipmentDao.get(id) ?: return
        // One meta value stamps both the row and the change record, so their time and device id
        // match.
        val meta = tracker.meta()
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
        // The record gets the name as passed, before trimming.
        tracker.record(meta, "equipment", id, "update", name)
        tracker.changed()
    }

    suspend fun setEquipmentPacked(id: String, packed: Boolean) {
        val old = equipmentDao.get(id) ?: return
        val meta = tracker.meta()
        equipmentDao.upsert(
            listOf(
                old.copy(
                    isPacked = packed,
                    updatedAt = meta.now,
                    updatedBy = meta.deviceId,
                ),
            ),
        )
        tracker.changed()
    }

    suspend fun deleteEquipment(id: String) {
        val old = equipmentDao.get(id) ?: return
        val meta = tracker.meta()
        // Soft delete: the row is kept and marked with a deletion time.
        equipmentDao.upsert(
            listOf(
                old.copy(updatedAt = meta.now, updatedBy = meta.deviceId, deletedAt = meta.now),
            ),
        )
        // The stored name is logged, since deletion takes no name.
        tracker.record(meta, "equipment", id, "delete", old.name)
        tracker.changed()
    }

}
