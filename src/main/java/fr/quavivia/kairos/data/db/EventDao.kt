/*
 * Room queries over the events table that sort rows into active, archived and soft-deleted sets as
 * Flows that re-emit on table changes, plus one-shot suspend reads. A caller purges by calling
 * deletedBefore, then passing its ids to hardDelete.
 */
package fr.quavivia.kairos.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface EventDao {
    // Archived events drop out of the active list.
    @Query("SELECT * FROM events WHERE deletedAt IS NULL AND archived = 0 ORDER BY dateTime ASC")
    fun observeActive(): Flow<List<EventEntity>>

    /**
     * Archived events come newest first, the reverse of the active list.
     */
    @Query("SELECT * FROM events WHERE deletedAt IS NULL AND archived = 1 ORDER BY dateTime DESC")
    fun observeArchived(): Flow<List<EventEntity>>

    /**
     * Soft-deleted rows come most recently deleted first, whether archived or not.
     */
    @Query("SELECT * FROM events WHERE deletedAt IS NOT NULL ORDER BY deletedAt DESC")
    fun observeDeleted(): Flow<List<EventEntity>>

    /**
     * Emits null while no row has this id, and does not filter out deleted or archived rows.
     */
    @Query("SELECT * FROM events WHERE id = :id")
    fun observe(id: String): Flow<EventEntity?>

    @Query("SELECT * FROM events WHERE id = :id")
    suspend fun get(id: String): EventEntity?

    @Query("SELECT * FROM events WHERE deletedAt IS NULL AND archived = 0")
    suspend fun getActive(): List<EventEntity>

    /**
     * Includes deleted and archived rows.
     */
    @Query("SELECT * FROM events")
    suspend fun getAll(): List<EventEntity>

    /**
     * The comparison is strict, so a row deleted exactly at before is kept, and a null deletedAt
     * never matches.
     */
    @Query("SELECT id FROM events WHERE deletedAt IS NOT NULL AND deletedAt < :before")
    suspend fun deletedBefore(before: Long): List<String>

    @Query("DELETE FROM events WHERE id IN (:ids)")
    suspend fun hardDelete(ids: List<String>)

    /**
     * Inserts new ids and replaces rows whose primary key already exists.
     */
    @Upsert
    suspend fun upsert(items: List<EventEntity>)
}
