package fr.quavivia.kairos.data.db

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent when decoding and then take those defaults.
 */
@Serializable
data class TemplateMilestoneEntity(
    override val id: String,
    val templateId: String,
    val label: String = "",
    val offsetAmount: Int,
    val offsetUnit: String = "DAYS",
    val customTimeMinutes: Int? = null,
    override val updatedAt: Long,
    override val updatedBy: String,
    override val deletedAt: Long? = null,
) : Syncable
