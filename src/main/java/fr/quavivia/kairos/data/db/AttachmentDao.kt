/*
 * Queries on files attached to events: a live list per event in the order they were added, and
 * deletion either by attachment id or for a whole set of event ids.
 */
package fr.quavivia.kairos.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AttachmentDao {
    @Query("SELECT * FROM attachments WHERE eventId = :eventId ORDER BY addedAt")
    fun observeForEvent(eventId: String): Flow<List<AttachmentEntity>>

    @Insert
    suspend fun insert(item: AttachmentEntity)

    @Query("DELETE FROM attachments WHERE id = :id")
    suspend fun delete(id: String)

    @Query("DELETE FROM attachments WHERE eventId IN (:eventIds)")
    suspend fun deleteForEvents(eventIds: List<String>)
}
