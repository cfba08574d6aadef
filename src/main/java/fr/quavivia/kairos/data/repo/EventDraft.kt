package fr.quavivia.kairos.data.repo

import fr.quavivia.kairos.data.db.Recurrence

/**
 * Brouillon d'évènement.
 */
data class EventDraft(
    val name: String,
    val dateTime: Long,
    val location: String = "",
    val description: String = "",
    /** Identifiant de catégorie (ou null). */
    val categoryId: String? = null,
    val recurrence: Recurrence = Recurrence.NONE,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val address: String = ""
)
