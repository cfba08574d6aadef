/*
 * Exercises the settings screen inside the running app: theme and language, the default reminder
 * time and its effect on scheduled alarms, new categories, the log level slider and the settings
 * search. Before each test, the whole preferences DataStore is snapshotted. After it, the store is
 * cleared and refilled from that snapshot, the app language is set back to SYSTEM and the search
 * focus state is cleared. Checks poll through until, which idles compose before each evaluation.
 * openSettings launches the app and taps the bottom bar's settings entry.
 */
package fr.quavivia.kairos.ui.settings

import android.app.AlarmManager
import android.app.LocaleManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import fr.quavivia.kairos.MainActivity
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.settings.ThemeMode
import fr.quavivia.kairos.data.settings.dataStore
import fr.quavivia.kairos.data.repo.EventDraft
import fr.quavivia.kairos.data.settings.MilestoneSpec
import fr.quavivia.kairos.io
import fr.quavivia.kairos.kairos
import fr.quavivia.kairos.launchApp
import fr.quavivia.kairos.texts
import fr.quavivia.kairos.ui.settings.search.KairosSearchFocus
import fr.quavivia.kairos.until
import java.time.Instant
import java.time.ZoneId
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The settings screen, opened from the launcher and the bottom bar, its actions taking effect in the app. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = kairos()
    /**
     * The preferences as they were before the test; putBack writes them back.
     */
    private lateinit var kept: Preferences

    private fun s(id: Int, vararg a: Any) = app.getString(id, *a)
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    /**
     * Idles compose before each evaluation, so pending recompositions and effects run before the
     * condition is read.
     */
    private fun until(done: () -> Boolean) = compose.until { compose.waitForIdle(); done() }
    /**
     * The node with a scroll-to-index action is the lazy list; performScrollToNode brings an item
     * that is not yet composed into view.
     */
    private fun scrollTo(text: String) = compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))
    private fun openSettings(): ActivityScenario<MainActivity> = launchApp(compose).also {
        compose.onNodeWithText(s(R.string.nav_settings)).performClick()
        compose.waitForIdle()
    }

    @Before fun keep() { kept = runBlocking { app.dataStore.data.first() } }

    @After fun putBack() {
        // Clearing first also removes keys the test added, not only the ones it changed.
        io { app.dataStore.edit { it.clear(); it += kept } }
        // The language test reads the locale from LocaleManager, so the language is reset through
        // applyAppLanguage as well as the store.
        applyAppLanguage(app, AppLanguage.SYSTEM)
        KairosSearchFocus.state.clear()
    }

    /** Mean luminance of the window, from a grid of its pixels. */
    private fun ActivityScenario<MainActivity>.luminance(): Double {
        // Written from inside onActivity's lambda and returned after it.
        var mean = 0.0
        onActivity { a ->
            val v = a.window.decorView
            // Draws the whole window into an ARGB bitmap of its size.
            val bm = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(bm))
            // 400 samples on a 20 × 20 grid: sample i sits at column i % 20 and row i / 20. With a
            // width of 320, i = 25 gives x = 80 on the second row.
            mean = (0 until 400).map { Color.luminance(bm.getPixel(bm.width * (it % 20) / 20, bm.height * (it / 20) / 20)) }.average()
        }
        return mean
    }

    @Test
    fun themeAndLanguageApplyToTheApp() {
        runBlocking { app.settings.setThemeMode(ThemeMode.LIGHT) }
        openSettings().use { scenario ->
            val light = scenario.luminance()
            compose.onNodeWithText(s(R.string.theme_dark)).performClick()
            // The dark theme must lower the mean luminance, on its 0 to 1 scale, by more than 0.3.
            until { scenario.luminance() < light - 0.3 }

            compose.onNodeWithText(s(R.string.language_french)).performClick()
            compose.waitForIdle()
            val locales = app.getSystemService(LocaleManager::class.java)!!.applicationLocales
            // The choice reaches the platform as application locale "fr".
            assertEquals("fr", locales.toLanguageTags())
            // Android then hands the app its new configuration and recreates the activity.
            RuntimeEnvironment.setQualifiers("fr")
            scenario.recreate()
            // A French context resolves the French strings, whatever locale the test runs in.
            val fr = app.createConfigurationContext(Configuration().apply { setLocale(Locale.FRENCH) })
            until { shown(fr.getString(R.string.settings_language)) }
            assertTrue(texts(compose).toString(), fr.getString(R.string.nav_settings) in texts(compose))
        }
    }

    @Test
    fun reminderTimeReschedulesAlarms_newCategoryIsListed() {
        // Thirty days ahead, so the J-7 reminder still lies in the future.
        val eventAt = System.currentTimeMillis() + 30 * 86_400_000L
        runBlocking {
            app.settings.setDefaultReminderMinutes(9 * 60)
            // A window from 7:00 to 21:00 (420 to 1,260 minutes) holds both 9:00 and 10:00.
            app.settings.setNotificationWindow(7 * 60, 21 * 60)
            app.events.createEvent(EventDraft("Trail", eventAt), listOf(MilestoneSpec(7)))
        }
        // The J-7 reminder, at the default time of its day.
        val day = Instant.ofEpochMilli(eventAt).atZone(ZoneId.systemDefault()).toLocalDate().minusDays(7)
        // Epoch milliseconds of that hour on the J-7 day, in the system zone.
        fun at(hour: Int) = day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        fun planned() = alarms.scheduledAlarms.map { it.triggerAtTime }
        openSettings().use {
            // The app's observers schedule the alarm; it is awaited at 9:00 before the time is
            // changed.
            until { at(9) in planned() }
            scrollTo(s(R.string.settings_default_time))
            compose.onNodeWithText(s(R.string.settings_default_time)).performClick()
            // The dial's hours are named "10 hours" and the like; the picker shows the hour once its hand turned.
            val ten = compose.onAllNodes(hasContentDescription("10 hours") and hasClickAction())
            // Clicks hour 10 until the picker shows "10", retrying while the dial is still
            // settling.
            until {
                if ("10" !in texts(compose) && ten.fetchSemanticsNodes().isNotEmpty()) ten.onFirst().performClick()
                "10" in texts(compose)
            }
            compose.onNodeWithText(s(R.string.action_ok)).performClick()
            compose.waitForIdle()
            // 10:00 is stored as 600 minutes.
            until { runBlocking { app.settings.current().defaultReminderMinutes } == 10 * 60 }
            // KairosApp re-plans on SETTINGS: the alarm moves to the new time.
            until { planned().let { at(10) in it && at(9) !in it } }

            scrollTo(s(R.string.category_new))
            compose.onNodeWithText(s(R.string.category_new)).performClick()
            // The dialog's only text field receives the category name.
            compose.onNode(hasSetTextAction()).performTextInput("Escalade")
            compose.onNodeWithText(s(R.string.action_save)).performClick()
            // Typed, the name already shows in the field: the saved category is waited for in the database.
            until { runBlocking { app.events.observeCategories().first() }.any { it.name == "Escalade" } }
            until { shown("Escalade") }
        }
    }

    @Test
    fun raisedLogLevelShowsItsCountdown() {
        runBlocking { app.settings.setLogLevel(2) }
        openSettings().use {
            compose.onNodeWithText(s(R.string.settings_tab_journal)).performClick()
            // Matches the slider at 2 on a 1 to 4 range with 2 steps, as set above, and moves it
            // to 4.
            compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(2f, 1f..4f, 2)))
                .performSemanticsAction(SemanticsActions.SetProgress) { it(4f) }
            // Once raised, the level shows log_level_expires formatted with 23 and 59.
            until { shown(s(R.string.log_level_expires, 23, 59)) }
            assertEquals(4, runBlocking { app.settings.current().logLevel })
        }
    }

    @Test
    fun searchOpensTheHitOnItsRow_noHitSaysSo() {
        openSettings().use { scenario ->
            compose.onNodeWithContentDescription(s(R.string.settings_search)).performClick()
            // A query that matches nothing must show the search_none text.
            compose.onNode(hasSetTextAction()).performTextReplacement("zzzz")
            until { shown(s(R.string.search_none)) }
            compose.onNode(hasSetTextAction()).performTextReplacement("reminder")
            // The English query must produce the hit tagged for the default reminder time.
            until { compose.onAllNodes(hasTestTag("search_hit_default_time")).fetchSemanticsNodes().isNotEmpty() }
            // A French system: the index answers in French.
            RuntimeEnvironment.setQualifiers("fr")
            scenario.recreate()
            // After the switch to French, the French query finds the same hit.
            compose.onNode(hasSetTextAction()).performTextReplacement("rappel")
            compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasTestTag("search_hit_default_time"))
            compose.onNodeWithTag("search_hit_default_time").performClick()
            // Tapping the hit opens the settings on its row, tagged search_row_default_time.
            until { compose.onAllNodes(hasTestTag("search_row_default_time")).fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
