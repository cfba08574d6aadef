package fr.quavivia.kairos.data.weather

import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.WeatherStub

/** WeatherService against the Open-Meteo stand-in, reached under the API's own host names. */
class WeatherServiceTest {
    private val stub = WeatherStub()
    private val service = WeatherService()
    private val inRange = LocalDate.now().plusDays(3)

    @Before fun up() = stub.start()
    @After fun down() = stub.stop()

    @Test
    fun twoLettersListMatchingPlaces() = runBlocking {
        val places = service.searchPlaces("pa", "fr")!!
        assertEquals(listOf("Paris, France", "Pau, France"), places.map { it.label })
        assertEquals(48.85341, places[0].latitude, 1e-6)
        assertEquals("Nouvelle-Aquitaine, France", places[1].details)
        assertEquals(emptyList<Place>(), service.searchPlaces("Atlantide", "fr"))
    }

    @Test
    fun forecastInRangeByCoordinatesOrByName() = runBlocking {
        val byCoords = service.forecast("Paris, France", 48.85341, 2.3488, inRange, "fr") as WeatherResult.Ok
        with(byCoords.forecast) {
            assertEquals("Paris, France", place)
            assertEquals(inRange, date)
            assertEquals(8 * 60 + 40, sunriseMinutes)
            assertEquals(16 * 60 + 55, sunsetMinutes)
            assertTrue(minTemp!! <= maxTemp!! && rainProbability != null && precipitationMm != null && windKmh != null)
        }
        val byName = service.forecast("Lausanne", null, null, inRange, "en") as WeatherResult.Ok
        assertEquals("Lausanne, Switzerland", byName.forecast.place)
        assertEquals(8 * 60 + 9, byName.forecast.sunriseMinutes)
    }

    @Test
    fun tooFarAndUnknownPlace() = runBlocking {
        val last = LocalDate.now().plusDays(WeatherService.FORECAST_DAYS - 1L)
        assertTrue(service.forecast("Pau", null, null, last, "fr") is WeatherResult.Ok)
        assertEquals(WeatherResult.TooFar, service.forecast("Pau", null, null, last.plusDays(1), "fr"))
        assertEquals(WeatherResult.PlaceNotFound, service.forecast("Atlantide", null, null, inRange, "fr"))
    }

    @Test
    fun stoppedStandInIsUnavailable() = runBlocking {
        stub.stop()
        assertEquals(WeatherResult.Unavailable, service.forecast("Paris", 48.85, 2.35, inRange, "fr"))
        assertNull(service.searchPlaces("Pa", "fr"))
    }
}
