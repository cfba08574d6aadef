package fr.quavivia.kairos.data.weather

import java.time.LocalDate

/**
 * The forecast for one day at one place.
 *
 * @property place name of where the forecast applies.
 * @property date the day covered.
 * @property weatherCode WMO weather code, mapped to a condition via [WeatherCodes].
 * @property minTemp lowest temperature that day; null when not provided.
 * @property maxTemp highest temperature that day; null when not provided.
 * @property rainProbability chance of precipitation that day; null when not provided.
 * @property precipitationMm total precipitation that day, millimetres; null when not provided.
 * @property windKmh wind speed that day, km/h; null when not provided.
 * @property sunriseMinutes sunrise as minutes after midnight; null when not provided.
 * @property sunsetMinutes sunset as minutes after midnight; null when not provided.
 */
data class Forecast(
    val place: String,
    val date: LocalDate,
    val weatherCode: Int,
    val minTemp: Double?,
    val maxTemp: Double?,
    val rainProbability: Int?,
    val precipitationMm: Double? = null,
    val windKmh: Double? = null,
    val sunriseMinutes: Int? = null,
    val sunsetMinutes: Int? = null,
)
