package fr.quavivia.kairos.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A file (content Uri) attached to an event. Kept on this device only: not synced.
 */
@Entity(tableName = "attachments", indices = [Index("eventId")])
data class AttachmentEntity(
    @PrimaryKey val id: String,
    val eventId: String,
    val name: String,
    val uri: String,
    val mimeType: String,
    val addedAt: Long,
)
