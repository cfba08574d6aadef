/*
 * Room access to log_entries: single inserts, a newest-first Flow filtered by tag or message
 * substring, a full read, and deletion of all entries or those older than a cutoff.
 */
package fr.quavivia.kairos.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/** Log entries, searchable with a query. */
@Dao
interface LogDao {
    @Insert
    suspend fun insert(entry: LogEntryEntity)

    // A backslash in the query escapes LIKE wildcards.
    @Query("""
        SELECT * FROM log_entries
        WHERE (:query = ''
           OR tag LIKE '%' || :query || '%' ESCAPE '\'
           OR message LIKE '%' || :query || '%' ESCAPE '\')
        ORDER BY timestamp DESC
    """)
    /**
     * An empty query matches every row. To match a literal underscore, pass a_b as a\_b.
     */
    fun observe(query: String): Flow<List<LogEntryEntity>>

    @Query("SELECT * FROM log_entries")
    suspend fun getAll(): List<LogEntryEntity>

    @Query("DELETE FROM log_entries")
    suspend fun clear()

    /**
     * The comparison is strict, so entries stamped exactly at before are kept.
     */
    @Query("DELETE FROM log_entries WHERE timestamp < :before")
    suspend fun purgeBefore(before: Long)
}
