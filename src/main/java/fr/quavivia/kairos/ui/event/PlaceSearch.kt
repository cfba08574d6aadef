package fr.quavivia.kairos.ui.event

import fr.quavivia.kairos.data.weather.Place

/** État de la recherche de lieu (formulaire). */
data class PlaceSearch(
    val results: List<Place> = emptyList(),
    val searching: Boolean = false,
    val noResult: Boolean = false,
    val failed: Boolean = false,
    val enabled: Boolean = true,
)
