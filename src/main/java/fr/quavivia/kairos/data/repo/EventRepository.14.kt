package fr.quavivia.kairos.data.repo

import fr.quavivia.kairos.data.db.CategoryDao
import fr.quavivia.kairos.data.db.CategoryEntity
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EventRepository @Inject constructor(
    private val categoryDao: CategoryDao,
    private val tracker: ChangeTracker,
) {

    companion object

    /** Crée une catégorie (id null ou inconnu) ou met à jour une existante (par id). */
    suspend fun saveCategory(id: String?, name: String, color: Long): String {
        // One meta snapshot supplies the timestamp and device id for both the row and the change
        // record, so the two match.
        val m = tracker.meta()
        val existing = if (id != null) categoryDao.get(id) else null
        // An unknown id creates a new row under a fresh id, not the given one.
        val entity = if (existing != null) {
            existing.copy(name = name.trim(), color = color, updatedAt = m.now, deviceId = m.deviceId)
        } else {
            // Appends at the end: with 3 existing rows, position is 3.
            CategoryEntity(
                id = ChangeTracker.newId(), name = name.trim(), color = color,
                position = categoryDao.getAll().size, updatedAt = m.now, deviceId = m.deviceId,
            )
        }
        categoryDao.upsert(listOf(entity))
        tracker.record(m, "category", entity.id, if (existing == null) "create" else "update", entity.name)
        tracker.changed()
        return entity.id
    }

    /** Supprime une catégorie (tombstone). */
    suspend fun deleteCategory(id: String) {
        // An unknown id is a silent no-op.
        val c = categoryDao.get(id) ?: return
        val m = tracker.meta()
        categoryDao.upsert(listOf(c.copy(updatedAt = m.now, deviceId = m.deviceId, deletedAt = m.now)))
        tracker.record(m, "category", id, "delete", c.name)
        tracker.changed()
    }

    /** Insère les catégories données seulement si la table est vide. */
    suspend fun seedCategoriesIfEmpty(names: List<Pair<String, Long>>) {
        // Seeding records no change and does not call changed().
        if (categoryDao.count() > 0) return
        val m = tracker.meta()
        categoryDao.upsert(names.mapIndexed { i, (n, c) ->
            CategoryEntity(id = ChangeTracker.newId(), name = n, color = c, position = i,
                updatedAt = m.now, deviceId = m.deviceId)
        })
    }
}
