package fr.quavivia.kairos.data.db

import androidx.room.Entity

/**
 * Horodatage de base d'une entité synchronisée, identifiée par son type et son
 * identifiant.
 */
@Entity(tableName = "sync_base", primaryKeys = ["entityType", "entityId"])
data class SyncBaseEntity(
    val entityType: String,
    val entityId: String,
    val baseUpdatedAt: Long,
)
