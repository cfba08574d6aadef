/*
 * Permanently deletes events and their child rows, first logging a purge change for each event
 * still stored.
 */
package fr.quavivia.kairos.data.repo

import fr.quavivia.kairos.data.db.AttachmentDao
import fr.quavivia.kairos.data.db.BudgetDao
import fr.quavivia.kairos.data.db.EquipmentDao
import fr.quavivia.kairos.data.db.EventDao
import fr.quavivia.kairos.data.db.MilestoneDao
import fr.quavivia.kairos.data.db.TaskDao

suspend fun EventRepository.purgeEvents(ids: List<String>, meta: ChangeMeta) {
    // Logging must come before the deletes because the event name is read from the stored row; ids
    // with no stored event are not logged.
    ids.forEach { id ->
        eventDao.get(id)?.let { tracker.record(meta, "event", id, "purge", it.name) }
    }
    taskDao.hardDeleteForEvents(ids)
    milestoneDao.hardDeleteForEvents(ids)
    equipmentDao.hardDeleteForEvents(ids)
    budgetDao.hardDeleteForEvents(ids)
    attachmentDao.deleteForEvents(ids)
    eventDao.hardDelete(ids)
}
