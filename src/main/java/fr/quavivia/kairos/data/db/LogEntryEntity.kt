package fr.quavivia.kairos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Table `logs`.
 */
@Entity(tableName = "logs")
data class LogEntryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val timestamp: Long,
    val level: Int,
    val tag: String,
    val message: String,
)
