package fr.quavivia.kairos.data.weather

/**
 * A place the user can pick for a forecast, with the coordinates the forecast is requested for.
 *
 * @property name the place's name, used as the leading part of [label].
 * @property region the place's region — may be blank.
 * @property country country name — may be blank.
 * @property latitude where the forecast is requested from.
 * @property longitude where the forecast is requested from.
 */
data class Place(
    val name: String,
    val region: String,
    val country: String,
    val latitude: Double,
    val longitude: Double,
) {
    /** "Name, Country" (whichever of the two are non-blank). */
    val label: String get() = listOf(name, country).filter { it.isNotBlank() }.joinToString(", ")

    /** "Region, Country" (whichever are non-blank), dropping any part that merely repeats the name. */
    val details: String get() = listOf(region, country)
        .filter { it.isNotBlank() && it != name }.joinToString(", ")
}
