package fr.quavivia.kairos.data.weather

/** The outcome of a forecast lookup. */
sealed interface WeatherResult {
    /** A forecast was obtained. */
    data class Ok(val forecast: Forecast) : WeatherResult

    /** No forecast could be obtained. */
    data object Unavailable : WeatherResult

    /** The requested day is too far ahead for a forecast. */
    data object TooFar : WeatherResult

    /** No place matched the name. */
    data object PlaceNotFound : WeatherResult
}
