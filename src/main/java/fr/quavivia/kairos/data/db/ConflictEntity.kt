package fr.quavivia.kairos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Conflit de sync : une entité dont la version locale et la version distante
 * diffèrent. Conserve les deux versions JSON.
 */
@Entity(
    tableName = "conflicts",
)
/**
 * Room assigns id on insert because autoGenerate is true. No unique index covers entityType and
 * entityId, so one entity can have several conflict rows.
 */
data class ConflictEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val entityType: String,
    val entityId: String,
    /** Label de l'entité pour affichage. */
    val label: String,
    val localJson: String,
    val remoteJson: String,
    val localUpdatedAt: Long,
    val remoteUpdatedAt: Long,
    val localDevice: String,
    val remoteDevice: String,
    val detectedAt: Long,
)
