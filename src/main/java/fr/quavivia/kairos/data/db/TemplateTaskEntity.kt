package fr.quavivia.kairos.data.db

import kotlinx.serialization.Serializable

/**
 * A task inside a template's milestone.
 */
@Serializable
data class TemplateTaskEntity(
    override val id: String,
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
