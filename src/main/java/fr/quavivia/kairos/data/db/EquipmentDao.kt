package fr.quavivia.kairos.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface EquipmentDao {
    /**
     * Deleted rows are hidden, and rows are sorted by name, unlike getForEvent.
     */
    @Query("select * from equipment where eventId = :eventId and deletedAt is null order by name")
    fun observeForEvent(eventId: String): Flow<List<EquipmentEntity>>

    @Query("select * from equipment where eventId = :eventId and deletedAt is null")
    suspend fun getForEvent(eventId: String): List<EquipmentEntity>

    @Query("select * from equipment where id = :id")
    suspend fun get(id: String): EquipmentEntity?

    @Query("select * from equipment where deletedAt is null")
    suspend fun getAll(): List<EquipmentEntity>

    /**
     * REPLACE swaps the whole row with the same id, deletedAt included.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(items: List<EquipmentEntity>)

    /**
     * This removes deleted rows too.
     */
    @Query("delete from equipment where eventId in (:eventIds)")
    suspend fun hardDeleteForEvents(eventIds: List<String>)

    /**
     * Rows with null deletedAt are never purged; the cutoff is strict.
     */
    @Query("delete from equipment where deletedAt is not null and deletedAt < :before")
    suspend fun purgeDeletedBefore(before: Long)
}
