/*
 * Reads and writes the tasks table through Room, where a task counts as deleted once deleted_at is
 * set. Active queries filter on deleted_at IS NULL, while observeDeleted lists removed tasks,
 * newest deletion first. Flow queries emit again whenever the table changes, and the suspend
 * queries return a single snapshot.
 */
package fr.quavivia.kairos.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface TaskDao {
    @Query("SELECT * FROM tasks WHERE deleted_at IS NULL ORDER BY sort_order ASC")
    fun observeAllActive(): Flow<List<TaskEntity>>

    @Query("SELECT * FROM tasks WHERE event_id = :eventId AND deleted_at IS NULL ORDER BY sort_order ASC")
    fun observeForEvent(eventId: String): Flow<List<TaskEntity>>

    @Query("SELECT * FROM tasks WHERE deleted_at IS NOT NULL ORDER BY deleted_at DESC")
    fun observeDeleted(): Flow<List<TaskEntity>>

    @Query("SELECT * FROM tasks WHERE deleted_at IS NULL")
    suspend fun getAllActive(): List<TaskEntity>

    /**
     * Unlike getAllActive, this also returns rows whose deleted_at is set.
     */
    @Query("SELECT * FROM tasks")
    suspend fun getAll(): List<TaskEntity>

    @Query("SELECT * FROM tasks WHERE id = :id")
    suspend fun get(id: String): TaskEntity?

    @Query("SELECT * FROM tasks WHERE milestone_id = :milestoneId AND deleted_at IS NULL ORDER BY sort_order ASC")
    suspend fun getForMilestone(milestoneId: String): List<TaskEntity>

    @Query("SELECT * FROM tasks WHERE event_id = :eventId AND deleted_at IS NULL ORDER BY sort_order ASC")
    suspend fun getForEvent(eventId: String): List<TaskEntity>

    /**
     * Soft-deleted rows count too, and the result is null when the table is empty.
     */
    @Query("SELECT MAX(updated_at) FROM tasks")
    fun observeLastActivity(): Flow<Long?>

    /**
     * Only rows whose updated_by equals the literal 'app' count here.
     */
    @Query("SELECT MAX(updated_at) FROM tasks WHERE updated_by = 'app'")
    fun observeLastAppActivity(): Flow<Long?>

    /**
     * On a primary-key conflict, REPLACE removes the stored row and inserts the given entity
     * whole.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(items: List<TaskEntity>)

    /** Suppression physique des tâches supprimées avant [before]. */
    @Query("DELETE FROM tasks WHERE deleted_at IS NOT NULL AND deleted_at < :before")
    suspend fun purgeDeletedBefore(before: Long)

    /**
     * Rows are removed whatever their deleted_at value, so no soft-deleted trace remains.
     */
    @Query("DELETE FROM tasks WHERE event_id IN (:eventIds)")
    suspend fun hardDeleteForEvents(eventIds: List<String>)
}
