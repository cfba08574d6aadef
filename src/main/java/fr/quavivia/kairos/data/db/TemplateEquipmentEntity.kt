/*
 * Defines a serializable Room row for the template_equipment table, with the Syncable id, update
 * time, updater and nullable deletion time.
 */
package fr.quavivia.kairos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * Room declares no foreign key here, so templateId values are not checked against any other table.
 */
@Serializable
@Entity(tableName = "template_equipment")
data class TemplateEquipmentEntity(
    @PrimaryKey override val id: String,
    val templateId: String,
    val name: String,
    val quantity: Int = 1,
    val note: String = "",
    val sortOrder: Int = 0,
    override val updatedAt: Long,
    override val updatedBy: String,
    override val deletedAt: Long? = null,
) : Syncable
