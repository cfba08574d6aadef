package fr.quavivia.kairos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import fr.quavivia.kairos.domain.Navigation
import kotlinx.serialization.Serializable

/**
 * Événement sérialisable et synchronisable. Les champs de [Syncable] (`updatedAt`, `updatedBy`,
 * `deletedAt`) sont surchargés en `override`. Les rattachements sont des champs plats (id de la
 * catégorie, du modèle).
 */
@Serializable
@Entity(tableName = "events")
data class EventEntity(
    @PrimaryKey override val id: String,
    val name: String,
    val dateTime: Long,
    val location: String = "",
    val description: String = "",
    val categoryId: String? = null,
    val recurrence: String = "NONE",
    val archived: Boolean = false,
    val templateId: String? = null,
    val reviewRating: Int? = null,
    val reviewNote: String = "",
    val createdAt: Long,
    override val updatedAt: Long,
    override val updatedBy: String,
    override val deletedAt: Long? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val address: String = "",
) : Syncable {
    /**
     * Cible de navigation résolue à partir de l'adresse, du lieu et de la présence de coordonnées.
     */
    val navigationDestination: String
        get() = Navigation.destination(
            address = address,
            location = location,
            placeChosen = latitude != null && longitude != null,
        )
}
