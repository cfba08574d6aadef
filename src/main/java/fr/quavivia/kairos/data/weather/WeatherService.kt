package fr.quavivia.kairos.data.weather

import java.io.IOException
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Place search and one-day forecast from Open-Meteo: its geocoding API for the places and its
 * forecast API (WMO codes, daily values, [FORECAST_DAYS] days ahead) for the weather. No key.
 */
@Singleton
class WeatherService @Inject constructor() {

    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    private val json = Json { ignoreUnknownKeys = true }

    /** Places whose name matches [query]: null when the search failed, empty when nothing matches. */
    suspend fun searchPlaces(query: String, language: String): List<Place>? = try {
        geocode(query.trim(), language, SUGGESTIONS)
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        null
    }

    /**
     * The forecast of [date] at the given coordinates, or, without them, at the first place found
     * for [location].
     */
    suspend fun forecast(
        location: String,
        latitude: Double?,
        longitude: Double?,
        date: LocalDate,
        language: String,
    ): WeatherResult {
        // Today counts as the first of the forecast days.
        if (date.isAfter(LocalDate.now().plusDays(FORECAST_DAYS - 1L))) return WeatherResult.TooFar
        return try {
            val place = if (latitude != null && longitude != null) {
                Place(location, "", "", latitude, longitude)
            } else {
                if (location.isBlank()) return WeatherResult.PlaceNotFound
                geocode(location.trim(), language, 1).firstOrNull() ?: return WeatherResult.PlaceNotFound
            }
            day(place, date)?.let { WeatherResult.Ok(it) } ?: WeatherResult.Unavailable
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            WeatherResult.Unavailable
        }
    }

    private suspend fun geocode(name: String, language: String, count: Int): List<Place> {
        val url = GEOCODING.toHttpUrl().newBuilder()
            .addQueryParameter("name", name)
            .addQueryParameter("count", count.toString())
            .addQueryParameter("language", language)
            .addQueryParameter("format", "json")
            .build()
        // No "results" key is the API's way of saying nothing matched.
        val results = get(url)["results"] as? JsonArray ?: return emptyList()
        return results.mapNotNull { r ->
            val o = r as? JsonObject ?: return@mapNotNull null
            Place(
                name = o.text("name") ?: return@mapNotNull null,
                region = o.text("admin1").orEmpty(),
                country = o.text("country").orEmpty(),
                latitude = o.number("latitude") ?: return@mapNotNull null,
                longitude = o.number("longitude") ?: return@mapNotNull null,
            )
        }
    }

    /** The day's values; null when the answer lacks the day or its weather code. */
    private suspend fun day(place: Place, date: LocalDate): Forecast? {
        val url = FORECAST.toHttpUrl().newBuilder()
            .addQueryParameter("latitude", place.latitude.toString())
            .addQueryParameter("longitude", place.longitude.toString())
            .addQueryParameter("daily", DAILY.joinToString(","))
            .addQueryParameter("timezone", "auto")
            .addQueryParameter("start_date", date.toString())
            .addQueryParameter("end_date", date.toString())
            .build()
        val daily = get(url)["daily"] as? JsonObject ?: return null
        val i = (daily["time"] as? JsonArray)?.indexOfFirst { (it as? JsonPrimitive)?.contentOrNull == date.toString() }
            ?.takeIf { it >= 0 } ?: return null
        fun at(key: String): JsonPrimitive? = (daily[key] as? JsonArray)?.getOrNull(i) as? JsonPrimitive
        fun minutes(key: String): Int? = at(key)?.contentOrNull
            ?.let { runCatching { LocalDateTime.parse(it) }.getOrNull() }
            ?.let { it.hour * 60 + it.minute }
        return Forecast(
            place = place.label,
            date = date,
            weatherCode = at("weather_code")?.doubleOrNull?.toInt() ?: return null,
            minTemp = at("temperature_2m_min")?.doubleOrNull,
            maxTemp = at("temperature_2m_max")?.doubleOrNull,
            rainProbability = at("precipitation_probability_max")?.doubleOrNull?.toInt(),
            precipitationMm = at("precipitation_sum")?.doubleOrNull,
            windKmh = at("wind_speed_10m_max")?.doubleOrNull,
            sunriseMinutes = minutes("sunrise"),
            sunsetMinutes = minutes("sunset"),
        )
    }

    private suspend fun get(url: HttpUrl): JsonObject = withContext(Dispatchers.IO) {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            json.parseToJsonElement(response.body!!.string()).jsonObject
        }
    }

    private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
    private fun JsonObject.number(key: String): Double? = (this[key] as? JsonPrimitive)?.doubleOrNull

    companion object {
        const val GEOCODING = "https://geocoding-api.open-meteo.com/v1/search"
        const val FORECAST = "https://api.open-meteo.com/v1/forecast"

        /** Days the forecast API covers, today included. */
        const val FORECAST_DAYS = 16

        private const val SUGGESTIONS = 8

        private val DAILY = listOf(
            "weather_code", "temperature_2m_min", "temperature_2m_max", "precipitation_probability_max",
            "precipitation_sum", "wind_speed_10m_max", "sunrise", "sunset",
        )
    }
}
