package fr.quavivia.kairos.data.repo

import androidx.room.withTransaction
import fr.quavivia.kairos.data.db.KairosDatabase
import fr.quavivia.kairos.data.db.TemplateDao
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Repository des templates. Chaque opération métier (suppression, restauration) met à jour
 * la ligne puis enregistre l'opération via `ChangeTracker.record`.
 */
@Singleton
class TemplateRepository @Inject constructor(
    private val db: KairosDatabase,
    private val templateDao: TemplateDao,
    private val tracker: ChangeTracker,
) {

    suspend fun deleteTemplate(id: String) {
        // An unknown id returns without writing or recording anything.
        val old = templateDao.get(id) ?: return
        val meta = tracker.meta()
        // Soft delete: the row stays with deletedAt set, and the same meta stamps both the row and
        // the recorded change.
        templateDao.upsert(listOf(old.copy(updatedAt = meta.now, deviceId = meta.deviceId, deletedAt = meta.now)))
        tracker.record(meta, "template", id, "delete", old.name)
        done()
    }

    suspend fun restoreTemplate(id: String) {
        val old = templateDao.get(id) ?: return
        val meta = tracker.meta()
        templateDao.upsert(listOf(old.copy(updatedAt = meta.now, deviceId = meta.deviceId, deletedAt = null)))
        tracker.record(meta, "template", id, "restore", old.name)
        done()
    }

    /**
     * Vidage définitif : supprime physiquement, dans une transaction, les sous-enregistrements
     * de ces templates supprimés avant [before], puis les templates eux-mêmes. L'opération de
     * purge n'est pas journalisée.
     */
    suspend fun purgeTemplates(ids: List<String>, before: Long) {
        // Runs in one transaction, so sub-records and templates are removed together or not at
        // all.
        db.withTransaction {
            // Nettoie d'abord les sous-enregistrements, puis les templates eux-mêmes.
            templateDao.hardDeleteMilestones(ids, before)
            templateDao.hardDeleteTasks(ids, before)
            templateDao.hardDeleteEquipment(ids, before)
            // Templates are deleted only for a non-empty list; the sub-record calls above still
            // run when ids is empty.
            if (ids.isNotEmpty()) templateDao.hardDelete(ids)
        }
    }

    /**
     * "Vider la corbeille" : purge définitivement tous les templates supprimés avant [before].
     */
    suspend fun purgeTrash(before: Long) {
        purgeTemplates(templateDao.deletedBefore(before), before)
    }

}
