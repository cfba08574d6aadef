package fr.quavivia.kairos.data.repo

import fr.quavivia.kairos.data.db.AttachmentDao
import fr.quavivia.kairos.data.db.AttachmentEntity
import fr.quavivia.kairos.data.db.BudgetDao
import fr.quavivia.kairos.data.db.BudgetItemEntity
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EventRepository @Inject constructor(
    private val budgetDao: BudgetDao,
    private val attachmentDao: AttachmentDao,
    private val tracker: ChangeTracker,
) {

    // ── Budgets ───────────────────────────────────────────────────────────────

    suspend fun saveBudgetItem(
        id: String?,
        eventId: String,
        label: String,
        amountCents: Long,
        paid: Boolean,
    ) {
        // One meta snapshot, so updatedAt, originDeviceId and the recorded change share the same
        // time and device.
        val m = tracker.meta()
        // A null id, or one with no stored row, creates a new item under a fresh id. An update
        // keeps the stored eventId and ignores the one passed in.
        val old = id?.let { budgetDao.get(it) }
        val e = if (old == null) BudgetItemEntity(
            id = ChangeTracker.newId(), eventId = eventId, label = label.trim(),
            amountCents = amountCents, paid = paid,
            updatedAt = m.now, originDeviceId = m.deviceId,
        ) else old.copy(
            label = label.trim(), amountCents = amountCents, paid = paid,
            updatedAt = m.now, originDeviceId = m.deviceId,
        )
        budgetDao.upsert(listOf(e))
        tracker.record(m, "budget", e.id, if (old == null) "create" else "update", e.label)
        tracker.changed()
    }

    // Soft delete: the item is kept with a deletion timestamp so the change can be synced.
    suspend fun deleteBudgetItem(id: String) {
        // An unknown id returns without recording anything.
        val old = budgetDao.get(id) ?: return
        val m = tracker.meta()
        budgetDao.upsert(listOf(old.copy(updatedAt = m.now, originDeviceId = m.deviceId, deletedAt = m.now)))
        tracker.record(m, "budget", id, "delete", old.label)
        tracker.changed()
    }

    // ── Attachments ───────────────────────────────────────────────────────────

    suspend fun addAttachment(eventId: String, name: String, uri: String, mimeType: String) {
        // Attachments bypass the tracker. No change is recorded, and createdAt uses the local
        // clock.
        attachmentDao.insert(
            AttachmentEntity(
                id = ChangeTracker.newId(), eventId = eventId, name = name,
                uri = uri, mimeType = mimeType, createdAt = System.currentTimeMillis(),
            )
        )
    }

    suspend fun deleteAttachment(id: String) {
        // Hard delete, with no record for sync.
        attachmentDao.delete(id)
    }

    companion object

}
