package fr.quavivia.kairos.data.db

/**
 * Champs communs à toutes les entités synchronisées.
 */
interface Syncable {
    val id: String
    val updatedAt: Long
    val updatedBy: String
    /**
     * Null while the row is live; a value marks a soft delete.
     */
    val deletedAt: Long?
}
