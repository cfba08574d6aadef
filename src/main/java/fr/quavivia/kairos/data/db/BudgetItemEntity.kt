package fr.quavivia.kairos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/** A budget line for an event. Amount stored in cents. */
@Serializable
@Entity(tableName = "budget_items")
data class BudgetItemEntity(
    @PrimaryKey override val id: String,
    val eventId: String,
    val label: String,
    val amountCents: Long,
    val paid: Boolean = false,
    override val updatedAt: Long,
    override val updatedBy: String,
    override val deletedAt: Long? = null,
) : Syncable
