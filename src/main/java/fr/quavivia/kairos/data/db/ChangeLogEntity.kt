package fr.quavivia.kairos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * One entry of the change log: a single mutation on an entity, recorded
 * with the device that made it. Read back ordered by [timestamp] desc.
 *
 * `id` is the primary key.
 *
 * `label` is stored pre-rendered next to the raw `action`.
 */
@Serializable
@Entity(tableName = "change_log")
data class ChangeLogEntity(
    @PrimaryKey val id: String,
    val timestamp: Long,
    val deviceId: String,
    val deviceName: String,
    val entityType: String,
    val entityId: String,
    val action: String,
    val label: String,
)
