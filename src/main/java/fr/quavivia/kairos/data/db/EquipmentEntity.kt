package fr.quavivia.kairos.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * An item to bring along for an event ("Appareil photo", "Sac de sport",
 * "Livre"...), kept as a small free-text packing list.
 */
@Entity(tableName = "equipment", indices = [Index("eventId")])
@Serializable
data class EquipmentEntity(
    @PrimaryKey override val id: String,
    val eventId: String,
    val name: String,
    /** How many have to be brought. Free input, defaults to 1. */
    val quantity: Int = 1,
    /** Optional detail ("lentille 50mm", "charger"). */
    val note: String = "",
    /** Ticked off once it's actually in the bag. */
    val packed: Boolean = false,
    val sortOrder: Int = 0,
    override val updatedAt: Long,
    override val updatedBy: String,
    override val deletedAt: Long? = null,
) : Syncable
