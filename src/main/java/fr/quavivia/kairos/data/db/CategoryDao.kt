/*
 * Room access to the categories table: batch upserts, a live stream of non-deleted rows ordered by
 * sortOrder, lookups and counts that also include soft-deleted rows, and removal of old
 * soft-deleted rows.
 */
package fr.quavivia.kairos.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface CategoryDao {
    @Upsert
    suspend fun upsert(items: List<CategoryEntity>)

    @Query("SELECT * FROM categories WHERE deletedAt IS NULL ORDER BY sortOrder")
    fun observeActive(): Flow<List<CategoryEntity>>

    @Query("SELECT * FROM categories WHERE id = :id")
    suspend fun get(id: String): CategoryEntity?

    @Query("SELECT * FROM categories")
    suspend fun getAll(): List<CategoryEntity>

    @Query("SELECT COUNT(*) FROM categories")
    suspend fun count(): Int

    /**
     * Only soft-deleted rows older than the cutoff are removed; live rows, whose deletedAt is
     * null, are always kept.
     */
    @Query("DELETE FROM categories WHERE deletedAt IS NOT NULL AND deletedAt < :before")
    suspend fun purgeDeletedBefore(before: Long)
}
