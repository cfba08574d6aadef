/*
 * Drives the app under Robolectric and Compose to check place suggestions on the event form and
 * the weather panel on the event page, with WeatherStub running. Each test runs in a fixed order:
 * up() starts the stub and turns the weather setting on, the test launches a screen with launchApp
 * and an intent action, and down() stops the stub and restores the setting. Results arrive
 * asynchronously, so the helpers poll the visible texts while the clock advances.
 */
package fr.quavivia.kairos.data.weather

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import fr.quavivia.kairos.MainActivity
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.repo.EventDraft
import fr.quavivia.kairos.io
import fr.quavivia.kairos.kairos
import fr.quavivia.kairos.launchApp
import fr.quavivia.kairos.texts
import fr.quavivia.kairos.until
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.WeatherStub

/** Place search and forecasts in the app, against the Open-Meteo stand-in under the API's own host names. */
@RunWith(RobolectricTestRunner::class)
class WeatherServiceTest {
    /**
     * The rule launches no activity itself; each test opens its own screen through launchApp.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app = kairos()
    private val stub = WeatherStub()
    /**
     * Read when the instance is built, before up() changes it. JUnit builds one instance per test,
     * so each test restores the value seen at its own start.
     */
    private val weatherWas = runBlocking { app.settings.current().weatherEnabled }

    @Before fun up() {
        stub.start()
        // The setting must be on before any screen opens, or the event page shows no weather
        // button.
        runBlocking { app.settings.setWeatherEnabled(true) }
    }

    @After fun down() {
        stub.stop()
        // Restoring the setting after the stub stops leaves later tests with the setting as they
        // found it.
        io { app.settings.setWeatherEnabled(weatherWas) }
    }

    /** Waits for [text], letting the main looper's clock run (the place search waits for a pause in typing). */
    private fun waitFor(text: String) = compose.until(tickMillis = 100) { text in texts(compose) }

    /** The event page's weather button, once the page and the setting are shown. */
    private fun weatherButton() {
        val button = hasContentDescription(app.getString(R.string.weather_title))
        // The page and the setting load asynchronously, and clicking a node that does not exist
        // yet would fail, so this waits until at least one match is present.
        compose.until { compose.onAllNodes(button).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(button).performClick()
    }

    @Test
    fun twoLettersListPlacesAndTheChosenOneGivesTheForecast() = runBlocking {
        launchApp(compose, extra = { it.setAction(MainActivity.ACTION_NEW_EVENT) }).use {
            compose.onNodeWithText(app.getString(R.string.event_name)).performTextInput("Trip")
            // Two letters are enough to start the place search, and both Pau and Paris are
            // expected to match "pa".
            compose.onNodeWithText(app.getString(R.string.event_location)).performTextInput("pa")
            waitFor("Pau")
            assertTrue("Paris" in texts(compose))
            // The suggestion may lie below the visible part of the form, so it is scrolled into
            // view before the click.
            compose.onNodeWithText("Paris").performScrollTo().performClick()
            // The save label can match more than one node; the last one is clicked.
            compose.onAllNodesWithText(app.getString(R.string.action_save)).onLast().performClick()
            // The save is asynchronous, so the repository is polled until the event exists.
            compose.until(tickMillis = 100) { runBlocking { app.events.getActiveEvents().isNotEmpty() } }
            val event = app.events.getActiveEvents().single()
            // Picking a suggestion stores its coordinates on the event, checked to within 1e-6.
            assertEquals(48.85341, event.latitude!!, 1e-6)

            // The saved event's page: the forecast of its day (two weeks ahead) for the chosen place.
            weatherButton()
            waitFor(app.getString(R.string.weather_row_rain))
            // The source line should begin with the source text formatted with the chosen place's
            // name.
            assertTrue(texts(compose).any { it.startsWith(app.getString(R.string.weather_source, "Paris")) })
            // A temperature row such as "-3° / 12°": two signed whole numbers with degree signs,
            // separated by a slash.
            assertTrue(texts(compose).any { Regex("-?\\d+° / -?\\d+°").matches(it) })
        }
    }

    @Test
    fun tooFarUnknownPlaceAndUnavailableAreSaid() = runBlocking {
        // Creates an event for noon local time, daysAhead days from today. It runs before(), opens
        // the event's page by id, and waits for the expected message.
        fun on(daysAhead: Long, place: String, expected: Int, before: () -> Unit = {}) {
            val at = LocalDate.now().plusDays(daysAhead).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            val id = runBlocking { app.events.createEvent(EventDraft(place, at, location = place)) }
            before()
            launchApp(compose, extra = {
                it.setAction(MainActivity.ACTION_OPEN_EVENT).putExtra(MainActivity.EXTRA_EVENT_ID, id)
            }).use {
                weatherButton()
                waitFor(app.getString(expected))
            }
        }
        // An event exactly FORECAST_DAYS days ahead is expected to lie past the forecast.
        on(WeatherService.FORECAST_DAYS.toLong(), "Pau", R.string.weather_too_far)
        on(3, "Atlantide", R.string.weather_place_not_found)
        // The stub stops after the event is saved and before the page opens, so the forecast
        // request fails. down() then calls stop() a second time.
        on(3, "Lyon", R.string.weather_unavailable) { stub.stop() }
    }
}
