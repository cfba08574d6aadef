/*
 * Declares the Room queries for stored conflict records: insert one, read all of them once or as a
 * stream with the most recently detected first, fetch one by id, and delete by id or by an
 * entityType and entityId pair.
 */
package fr.quavivia.kairos.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ConflictDao {
    @Insert
    suspend fun insert(item: ConflictEntity)

    @Query("SELECT * FROM conflicts ORDER BY detectedAt DESC")
    fun observeAll(): Flow<List<ConflictEntity>>

    @Query("SELECT * FROM conflicts")
    suspend fun getAll(): List<ConflictEntity>

    @Query("SELECT * FROM conflicts WHERE id = :id")
    suspend fun get(id: Long): ConflictEntity?

    @Query("DELETE FROM conflicts WHERE id = :id")
    suspend fun delete(id: Long)

    @Query("DELETE FROM conflicts WHERE entityType = :type AND entityId = :entityId")
    suspend fun deleteFor(type: String, entityId: String)
}
