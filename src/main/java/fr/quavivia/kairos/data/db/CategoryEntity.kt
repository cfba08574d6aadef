/*
 * Room row for the categories table, serializable with kotlinx.serialization and carrying the
 * Syncable id, update and deletion fields.
 */
package fr.quavivia.kairos.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * The unique index on name makes the database refuse two rows with equal names.
 */
@Entity(
    tableName = "categories",
    indices = [Index("name", unique = true)],
)
@Serializable
data class CategoryEntity(
    @PrimaryKey
    override val id: String,
    val name: String,
    val color: Long,
    val sortOrder: Int = 0,
    override val updatedAt: Long,
    override val updatedBy: String,
    override val deletedAt: Long? = null,
) : Syncable
