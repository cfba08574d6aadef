/*
 * Renders SettingsSearchScreen in Compose, on a plain Application under Robolectric, and drives it
 * through the field that has a set-text action. The hook turns each tag into a test tag, which is
 * how hits are found. The test checks that an expert-only hit shows a notice instead of opening
 * while expert mode is off, that a normal hit opens, that the opened query is stored once and
 * shown when the field is cleared, and that a query with no hit shows the empty text.
 */
package ch.quavivia.settingsearch.ui

import android.app.Application
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import androidx.test.core.app.ApplicationProvider
import ch.quavivia.settingsearch.Entry
import ch.quavivia.settingsearch.RecentsStore
import ch.quavivia.settingsearch.SettingSearch
import fr.quavivia.kairos.ui.settings.search.KairosSettingsIndex
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsSearchScreenTest {
    @get:Rule val rule = createComposeRule()

    @Test
    fun expertHitIsLockedWithNotice_openedQueryKeptOnce_noHitSaysSo() {
        val entries = KairosSettingsIndex.entries("fr") { it }
        val store = RecentsStore(ApplicationProvider.getApplicationContext(), "t", "recent")
        val opened = mutableListOf<Entry>()
        // Marker strings in each text slot let the assertions find the no-hit and expert-only
        // messages by their content.
        val texts = SearchTexts("back", "title", "hint", "start", "NONE", { "$it hits" }, "EXPERT ONLY", "expert",
            "recent", "clear")
        rule.setContent {
            SettingsSearchScreen(SettingSearch(entries), entries, texts, store, expertOn = false,
                onBack = {}, onOpen = { opened += it }, hook = { Modifier.testTag(it) })
        }
        val field = rule.onNode(hasSetTextAction())
        field.performTextReplacement("icone")
        rule.onNodeWithTag("search_hit_icon_now").performClick()
        rule.onNodeWithText("EXPERT ONLY").assertExists()
        // The locked hit did not reach onOpen.
        assertEquals(emptyList<Entry>(), opened)
        rule.onNodeWithTag("search_hit_mood_icon").performClick()
        assertEquals(listOf("mood_icon"), opened.map { it.key })

        // Clearing the field brings back the recents list. It holds exactly one row, the query
        // under which a setting was opened.
        field.performTextReplacement("")
        rule.onAllNodesWithTag("search_recent_1").assertCountEquals(0)
        rule.onNodeWithTag("search_recent_0").assertExists()
        // The store persisted "icone" once, although the locked hit and the opened hit were both
        // clicked under it.
        assertEquals(listOf("icone"), store.load())

        field.performTextReplacement("zzzz")
        rule.onNodeWithText("NONE").assertExists()
    }
}
