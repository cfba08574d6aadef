package fr.quavivia.kairos.data.db

import kotlinx.serialization.Serializable

/** A budget line for an event. Amount stored in cents. */
@Serializable
data class BudgetItemEntity(
    override val id: String,
    val eventId: String,
    val label: String,
    val amountCents: Long,
    val paid: Boolean = false,
    override val updatedAt: Long,
    override val updatedBy: String,
    override val deletedAt: Long? = null,
) : Syncable
