/*
 * Declares Room access to sync_base: a batch upsert of rows and a read of every row.
 */
package fr.quavivia.kairos.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

/**
 * Last-synced cross-entity baseline (sync_base).
 */
@Dao
interface SyncBaseDao {
    @Upsert
    suspend fun upsert(items: List<SyncBaseEntity>)

    @Query("SELECT * FROM sync_base")
    suspend fun getAll(): List<SyncBaseEntity>
}
