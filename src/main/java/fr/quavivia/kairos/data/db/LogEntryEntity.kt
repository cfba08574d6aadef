package fr.quavivia.kairos.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Table `log_entries`.
 */
@Entity(tableName = "log_entries", indices = [Index("timestamp")])
data class LogEntryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val timestamp: Long,
    val level: Int,
    val tag: String,
    val message: String,
)
