/*
 * Room access to the milestones table, where a non-null deleted_at marks a soft-deleted tombstone.
 * Observe and get queries for active rows skip tombstones, while get, getAll and getAllIds return
 * them too. upsert writes rows and purgeDeletedBefore clears old tombstones.
 */
package fr.quavivia.kairos.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface MilestoneDao {

    /**
     * Room re-emits the list whenever the milestones table changes.
     */
    @Query("SELECT * FROM milestones WHERE deleted_at IS NULL AND eventId = :eventId")
    fun observeForEvent(eventId: String): Flow<List<MilestoneEntity>>

    @Query("SELECT * FROM milestones WHERE deleted_at IS NULL AND eventId = :eventId")
    suspend fun getForEvent(eventId: String): List<MilestoneEntity>

    /**
     * Returns null for an unknown id, and returns tombstones as well.
     */
    @Query("SELECT * FROM milestones WHERE id = :id")
    suspend fun get(id: String): MilestoneEntity?

    @Query("SELECT * FROM milestones WHERE deleted_at IS NULL")
    fun observeAllActive(): Flow<List<MilestoneEntity>>

    @Query("SELECT * FROM milestones WHERE deleted_at IS NULL")
    suspend fun getAllActive(): List<MilestoneEntity>

    /** Returns all milestones regardless of deleted_at, tombstones included. */
    @Query("SELECT * FROM milestones")
    suspend fun getAll(): List<MilestoneEntity>

    /** Returns just the IDs of all milestones. */
    @Query("SELECT id FROM milestones")
    suspend fun getAllIds(): List<String>

    /** Hard-deletes the milestones of the given event IDs. */
    @Query("DELETE FROM milestones WHERE eventId IN (:eventIds)")
    suspend fun hardDeleteForEvents(eventIds: List<String>)

    /**
     * A row with an existing primary key replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(items: List<MilestoneEntity>)

    /**
     * The comparison is strict, so a tombstone with deleted_at equal to before is kept.
     */
    @Query("DELETE FROM milestones WHERE deleted_at IS NOT NULL AND deleted_at < :before")
    suspend fun purgeDeletedBefore(before: Long)
}
