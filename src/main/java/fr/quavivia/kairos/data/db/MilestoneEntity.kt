package fr.quavivia.kairos.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * A milestone attached to an [EventEntity], offset from it by
 * [offsetAmount] units of [offsetUnit].
 */
@Serializable
@Entity(
    tableName = "milestones",
    foreignKeys = [ForeignKey(
        entity = EventEntity::class,
        parentColumns = ["id"],
        childColumns = ["eventId"],
        onDelete = ForeignKey.CASCADE,
    )],
    indices = [Index("eventId"), Index("deleted_at")],
)
/**
 * Deleting the parent event cascades a hard delete of its milestones, so no tombstones are left
 * behind. The eventId and deleted_at indices back the DAO's filters. offsetUnit holds an
 * OffsetUnit name, but the column accepts any string.
 */
data class MilestoneEntity(
    @PrimaryKey override val id: String,
    val eventId: String,
    val label: String = "",
    /** Unit indicated by [offsetUnit]. */
    val offsetAmount: Int,
    val offsetUnit: String = "DAYS",
    /** Optional custom time in minutes; null when not set. */
    val customTimeMinutes: Int? = null,
    override val updatedAt: Long,
    override val updatedBy: String,
    @ColumnInfo(name = "deleted_at") override val deletedAt: Long? = null,

    /**
     * Name of the out-of-window choice; empty by default.
     */
    val outOfWindowChoice: String = "",
) : Syncable
