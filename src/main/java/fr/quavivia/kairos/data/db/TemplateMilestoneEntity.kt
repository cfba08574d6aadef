/*
 * Room table row for a milestone tied to a template by templateId, serializable with
 * kotlinx.serialization and carrying the Syncable id, update and deletion fields.
 */
package fr.quavivia.kairos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * offsetUnit is a plain string defaulting to "DAYS", and customTimeMinutes and deletedAt stay null
 * unless given.
 */
@Serializable
@Entity(tableName = "template_milestones")
data class TemplateMilestoneEntity(
    @PrimaryKey override val id: String,
    val templateId: String,
    val label: String = "",
    val offsetAmount: Int,
    val offsetUnit: String = "DAYS",
    val customTimeMinutes: Int? = null,
    override val updatedAt: Long,
    override val updatedBy: String,
    override val deletedAt: Long? = null,
) : Syncable
