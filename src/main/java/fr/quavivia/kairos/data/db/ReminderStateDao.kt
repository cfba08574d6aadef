/*
 * Declares Room access to the reminder_state table, keyed by milestoneId: upsert inserts or
 * updates a row, get returns one row or null, getAll reads every row, and delete removes one row.
 */
package fr.quavivia.kairos.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface ReminderStateDao {
    @Upsert
    suspend fun upsert(item: ReminderStateEntity)

    @Query("SELECT * FROM reminder_state WHERE milestoneId = :milestoneId")
    suspend fun get(milestoneId: String): ReminderStateEntity?

    @Query("SELECT * FROM reminder_state")
    suspend fun getAll(): List<ReminderStateEntity>

    @Query("DELETE FROM reminder_state WHERE milestoneId = :milestoneId")
    suspend fun delete(milestoneId: String)
}
