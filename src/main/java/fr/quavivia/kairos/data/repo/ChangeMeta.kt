package fr.quavivia.kairos.data.repo

/**
 * Origine + horodatage d'un lot de modifications de données, partagés entre les entrées
 * du journal produites par une même action.
 */
data class ChangeMeta(
    val now: Long,
    val deviceId: String,
)
