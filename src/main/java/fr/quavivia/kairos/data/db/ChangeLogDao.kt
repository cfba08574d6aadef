/*
 * Room access to the change_log table: bulk insert, read all, watch newest entries, and cap size.
 */
package fr.quavivia.kairos.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ChangeLogDao {
    /**
     * IGNORE skips rows whose key already exists, so existing entries are never overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun upsert(items: List<ChangeLogEntity>)

    @Query("SELECT * FROM change_log")
    suspend fun getAll(): List<ChangeLogEntity>

    /**
     * Highest seq comes first, and the Flow emits again when change_log changes.
     */
    @Query("SELECT * FROM change_log ORDER BY seq DESC LIMIT :limit")
    fun observeRecent(limit: Int): Flow<List<ChangeLogEntity>>

    // Keeps only the newest `keep` entries.
    @Query(
        "DELETE FROM change_log WHERE seq NOT IN " +
            "(SELECT seq FROM change_log ORDER BY seq DESC LIMIT :keep)",
    )
    /**
     * With 150 rows and keep 100, the 50 lowest seq rows go, and keep 0 empties the table.
     */
    suspend fun trim(keep: Int)
}
