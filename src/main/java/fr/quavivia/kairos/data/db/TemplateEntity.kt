/*
 * Stores a template as a Room row in the "templates" table, which kotlinx can also serialize, with
 * the Syncable id and update and deletion fields.
 */
package fr.quavivia.kairos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * Only id, name, updatedAt and updatedBy are required, because the other fields have defaults.
 */
@Serializable
@Entity(tableName = "templates")
data class TemplateEntity(
    @PrimaryKey override val id: String,
    val name: String,
    val description: String = "",
    val builtInKey: String? = null,
    override val updatedAt: Long,
    override val updatedBy: String,
    override val deletedAt: Long? = null,
) : Syncable
