// Stand-in for the Open-Meteo web APIs that WeatherService calls: the geocoding API
// (https://geocoding-api.open-meteo.com/v1/search) and the forecast API
// (https://api.open-meteo.com/v1/forecast, daily values). It answers from its own data file,
// stubs/weather.txt (places, a forecast horizon and a cycle of daily values), under the APIs' own
// host names (stubs/hosts). Run alone: the main function below.
package stubs

import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.text.Normalizer
import java.time.LocalDate
import java.time.ZoneId

class WeatherStub : StubServer("api.open-meteo.com") {

    private class Spot(
        val name: String, val region: String, val countryFr: String, val countryEn: String,
        val lat: Double, val lon: Double, val zone: String, val sunrise: String, val sunset: String,
    )

    private val rows = File(dir, "weather.txt").readLines()
        .filter { it.isNotBlank() && !it.startsWith("#") }.map { it.split('|') }
    private val spots = rows.filter { it[0] == "place" }.map {
        Spot(it[1], it[2], it[3], it[4], it[5].toDouble(), it[6].toDouble(), it[7], it[8], it[9])
    }
    private val days = rows.filter { it[0] == "day" }.map { it.drop(1) }
    private val horizon = rows.first { it[0] == "horizon" }.let { it[1].toLong() to it[2].toLong() }

    override fun handle(exchange: HttpExchange) {
        val p = query(exchange)
        when (exchange.requestURI.path) {
            "/v1/search" -> search(exchange, p)
            "/v1/forecast" -> forecast(exchange, p)
            else -> reply(exchange, 404, "application/json", error("Not found"))
        }
    }

    private fun search(ex: HttpExchange, p: Map<String, String>) {
        val name = fold(p["name"].orEmpty().trim())
        val count = p["count"]?.toIntOrNull() ?: 10
        val english = p["language"] == "en"
        // Like the real API: under two characters nothing is searched, and no match means no "results".
        val found = if (name.length < 2) emptyList() else spots.filter { fold(it.name).startsWith(name) }.take(count)
        val results = found.joinToString(",") {
            """{"name":${q(it.name)},"latitude":${it.lat},"longitude":${it.lon},"timezone":${q(it.zone)},""" +
                """"country":${q(if (english) it.countryEn else it.countryFr)},"admin1":${q(it.region)}}"""
        }
        reply(ex, 200, "application/json", if (found.isEmpty()) """{"generationtime_ms":0.1}""" else """{"results":[$results]}""")
    }

    private fun forecast(ex: HttpExchange, p: Map<String, String>) {
        val lat = p["latitude"]?.toDoubleOrNull()
        val lon = p["longitude"]?.toDoubleOrNull()
        if (lat == null || lon == null) return reply(ex, 400, "application/json", error("Latitude and longitude are required"))
        // The data's nearest place stands for the coordinates.
        val spot = spots.minBy { (it.lat - lat) * (it.lat - lat) + (it.lon - lon) * (it.lon - lon) }
        // The request's timezone parameter is ignored here: dates and "timezone" always follow the
        // nearest place's zone, whereas Open-Meteo uses GMT unless a timezone is asked for.
        val zone = ZoneId.of(spot.zone)
        val today = LocalDate.now(zone)
        val first = today.minusDays(horizon.first)
        val last = today.plusDays(horizon.second - 1)
        val start = p["start_date"]?.let(LocalDate::parse) ?: today
        val end = p["end_date"]?.let(LocalDate::parse) ?: last
        for ((key, d) in listOf("start_date" to start, "end_date" to end)) {
            if (d < first || d > last) {
                return reply(ex, 400, "application/json", error("Parameter '$key' is out of allowed range from $first to $last"))
            }
        }
        val dates = generateSequence(start) { it.plusDays(1) }.takeWhile { it <= end }.toList()
        // Instead of forecasts, each day takes a row of the data file's cycle, offset by the
        // place's position in the list, so the same date and place always give the same values.
        val values = dates.map { days[Math.floorMod(it.toEpochDay() + spots.indexOf(spot), days.size)] }
        val daily = p["daily"].orEmpty().split(',').filter { it.isNotBlank() }.map { v ->
            val column = when (v) {
                "weather_code" -> values.map { it[0] }
                "temperature_2m_min" -> values.map { it[1] }
                "temperature_2m_max" -> values.map { it[2] }
                "precipitation_probability_max" -> values.map { it[3] }
                "precipitation_sum" -> values.map { it[4] }
                "wind_speed_10m_max" -> values.map { it[5] }
                "sunrise" -> dates.map { q("${it}T${spot.sunrise}") }
                "sunset" -> dates.map { q("${it}T${spot.sunset}") }
                else -> return reply(ex, 400, "application/json", error("Cannot initialize WeatherVariable from invalid String value $v"))
            }
            "${q(v)}:[${column.joinToString(",")}]"
        }
        val time = "\"time\":[${dates.joinToString(",") { q(it.toString()) }}]"
        // The reply carries the nearest place's coordinates rather than ones computed for the
        // request.
        reply(
            ex, 200, "application/json",
            """{"latitude":${spot.lat},"longitude":${spot.lon},"timezone":${q(spot.zone)},""" +
                """"daily":{${(listOf(time) + daily).joinToString(",")}}}""",
        )
    }

    private fun error(reason: String) = """{"error":true,"reason":${q(reason)}}"""

    /** Lower case without accents, as the API matches names. */
    private fun fold(s: String) = Normalizer.normalize(s.lowercase(), Normalizer.Form.NFD).replace(Regex("\\p{M}"), "")

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            WeatherStub().start()
            println("Open-Meteo stand-in on https://api.open-meteo.com and https://geocoding-api.open-meteo.com")
        }
    }
}
