/*
 * Budget items per event: bulk upsert, a live list of the rows not soft-deleted, sorted by label,
 * and lookups by id or over all rows.
 */
package fr.quavivia.kairos.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface BudgetDao {
    @Upsert
    suspend fun upsert(items: List<BudgetItemEntity>)

    @Query("SELECT * FROM budget_items WHERE eventId = :eventId AND deletedAt IS NULL ORDER BY label")
    fun observeForEvent(eventId: String): Flow<List<BudgetItemEntity>>

    @Query("SELECT * FROM budget_items WHERE id = :id")
    suspend fun get(id: String): BudgetItemEntity?

    @Query("SELECT * FROM budget_items")
    suspend fun getAll(): List<BudgetItemEntity>

    /**
     * A hard delete, soft-deleted or not, for every row of the given events.
     */
    @Query("DELETE FROM budget_items WHERE eventId IN (:eventIds)")
    suspend fun hardDeleteForEvents(eventIds: List<String>)

    /**
     * Only soft-deleted rows older than before go; rows whose deletedAt is null are never purged
     * here.
     */
    @Query("DELETE FROM budget_items WHERE deletedAt IS NOT NULL AND deletedAt < :before")
    suspend fun purgeDeletedBefore(before: Long)
}
