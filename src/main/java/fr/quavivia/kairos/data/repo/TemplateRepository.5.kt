package fr.quavivia.kairos.data.repo

import fr.quavivia.kairos.data.db.TemplateDao
import fr.quavivia.kairos.data.db.TemplateEquipmentEntity
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Repository for templates and their equipment items.
 */
@Singleton
class TemplateRepository @Inject constructor(
    private val templateDao: TemplateDao,
    private val tracker: ChangeTracker,
) {
    /** Creates or updates an equipment item of a template; blank names are ignored. */
    suspend fun saveEquipment(id: String?, templateId: String, name: String, quantity: Int, note: String) {
        if (name.isBlank()) return
        // One meta stamps both the row and the change record, so their time and device match.
        val meta = tracker.meta()
        val existing = id?.let { templateDao.getEquipmentItem(it) }
        // An id matching no stored item falls through to a new row with a fresh id, not the given
        // one. A new item's sortOrder is the template's current item count, so with three items it
        // gets 3.
        val row = existing?.copy(
            name = name.trim(), quantity = quantity.coerceAtLeast(1), note = note.trim(),
            updatedAt = meta.now, deviceId = meta.deviceId,
        ) ?: TemplateEquipmentEntity(
            id = ChangeTracker.newId(), templateId = templateId, name = name.trim(),
            quantity = quantity.coerceAtLeast(1), note = note.trim(),
            sortOrder = templateDao.getEquipment(templateId).size,
            updatedAt = meta.now, deviceId = meta.deviceId,
        )
        templateDao.upsertEquipment(listOf(row))
        tracker.record(meta, "template_equipment", row.id, if (existing == null) "create" else "update", row.name)
        done()
    }

    /** Soft-deletes an equipment item by stamping its deletion time. */
    suspend fun deleteEquipment(id: String) {
        // Unknown ids return without recording anything.
        val row = templateDao.getEquipmentItem(id) ?: return
        val meta = tracker.meta()
        // The row is kept with deletedAt set, and updatedAt is stamped too.
        templateDao.upsertEquipment(listOf(row.copy(updatedAt = meta.now, deviceId = meta.deviceId, deletedAt = meta.now)))
        tracker.record(meta, "template_equipment", id, "delete", row.name)
        done()
    }

}
