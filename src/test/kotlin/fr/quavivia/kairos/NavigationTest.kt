/*
 * Launches the whole app under Robolectric with the shared launchApp and startMain helpers, then
 * reaches every route. From the launcher it switches tabs and opens the gallery, the settings
 * search and the trash. From MainActivity intents it sends each launch action and a file view.
 * Screens are recognised only by text read from the semantics tree, and a screen away from the
 * tabs is confirmed by the missing bottom-bar label.
 */
package fr.quavivia.kairos

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import fr.quavivia.kairos.data.repo.EventDraft
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Every route reached from the launcher entry, and every launch action that MainActivity routes. */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = kairos()

    private fun s(id: Int) = app.getString(id)
    /**
     * Polls, running the work posted to the main looper, until the text is on screen or the
     * helper's 30-second limit passes.
     */
    private fun shows(text: String) = compose.until { text in texts(compose) }
    /**
     * Clicks only a node that carries the label and a click action, taking the first one, so a
     * plain text copy of the same label is not picked.
     */
    private fun tab(label: String) = compose.onAllNodes(hasText(label) and hasClickAction()).onFirst().performClick()
    /** The bottom bar shows only on the four tab routes. */
    private fun offTabs() = assertFalse(texts(compose).toString(), s(R.string.nav_templates) in texts(compose))

    @Test
    fun eachRouteFromTheLauncher() {
        launchApp(compose).use { scenario ->
            tab(s(R.string.nav_templates)); shows(s(R.string.templates_hint))
            tab(s(R.string.nav_sync)); shows("Synchronisation")
            tab(s(R.string.nav_settings)); compose.onNodeWithText(s(R.string.gallery_title)).performClick()
            shows(s(R.string.gallery_title)); offTabs()
            // Back through the activity's dispatcher returns to the previous screen before the
            // next step.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.onNodeWithContentDescription(s(R.string.settings_search)).performClick()
            // The search screen is checked only for hiding the tabs, after an idle wait rather
            // than a text.
            compose.waitForIdle(); offTabs()
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            tab(s(R.string.nav_events)); compose.onNodeWithContentDescription(s(R.string.trash_title)).performClick()
            shows(s(R.string.trash_info)); offTabs()
        }
    }

    @Test
    fun eachLaunchActionOpensItsScreen() {
        // An event five days ahead (5 × 86 400 000 ms) gives the open-event and open-next actions
        // something to show.
        val id = runBlocking { app.events.createEvent(EventDraft("Marathon", System.currentTimeMillis() + 5 * 86_400_000L)) }
        // Each launch runs in its own scenario, closed by use before the next one. tabs marks the
        // screens where the bottom bar stays visible.
        fun open(action: String, eventId: String? = null, expect: String, tabs: Boolean = false) =
            startMain(compose, MainActivity.actionIntent(app, action, eventId)).use {
                shows(expect)
                if (!tabs) offTabs()
            }
        open(MainActivity.ACTION_OPEN_EVENT, id, "Marathon")
        open(MainActivity.ACTION_OPEN_NEXT, expect = "Marathon")
        open(MainActivity.ACTION_NEW_EVENT, expect = s(R.string.event_new))
        // The widget-add and update actions land on screens that keep the tabs. The update action
        // shows the gallery title.
        open(MainActivity.ACTION_WIDGET_ADD, id, s(R.string.widget_add_title), tabs = true)
        open(MainActivity.ACTION_SHOW_UPDATE, expect = s(R.string.gallery_title), tabs = true)
        // A file in the cache directory holding "{}", viewed as a file URI with MainActivity,
        // opens the import screen.
        val shared = Uri.fromFile(File(app.cacheDir, "shared.kairos.json").apply { writeText("{}") })
        startMain(compose, Intent(Intent.ACTION_VIEW, shared, app, MainActivity::class.java)).use {
            shows(s(R.string.import_title))
        }
    }
}
