package fr.quavivia.kairos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * A task inside a template's milestone.
 */
@Serializable
@Entity(tableName = "template_tasks")
data class TemplateTaskEntity(
    @PrimaryKey override val id: String,
    val templateId: String,
    val templateMilestoneId: String,
    val title: String,
    val note: String = "",
    val priority: Int = Priority.NORMAL,
    val sortOrder: Int = 0,
    override val updatedAt: Long,
    override val updatedBy: String,
    override val deletedAt: Long? = null,
) : Syncable
