/*
 * Room table row for one task, tied to an event and a milestone, optionally nested under a parent
 * task, carrying the sync fields required by Syncable.
 */
package fr.quavivia.kairos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * Serializable as well as stored, so the same row type can be encoded to and decoded from JSON.
 */
@Serializable
@Entity(tableName = "tasks")
data class TaskEntity(
    @PrimaryKey override val id: String,
    val eventId: String,
    val milestoneId: String,
    val parentTaskId: String? = null,
    val title: String,
    val note: String = "",
    val priority: Int = Priority.NORMAL,
    val done: Boolean = false,
    val doneAt: Long? = null,
    val sortOrder: Int = 0,
    override val updatedAt: Long,
    override val updatedBy: String,
    override val deletedAt: Long? = null,
) : Syncable
