/*
 * Drives event creation, the detail screen, duplicate and delete, and the day-J screen through the
 * UI, reading the database back through app.events to confirm each action. Small helpers wrap
 * compose finders: waitFor polls for a text, box finds the checkbox next to a text, and scrollTo
 * moves the scrollable container to a node before it is touched. openEvent seeds an event 14 days
 * ahead with two labelled milestones, runs an optional setup in the same io block, launches the
 * app into scenario and opens the event. The @After hook closes scenario, so every test must have
 * set it.
 */
package fr.quavivia.kairos.ui.event

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import fr.quavivia.kairos.MainActivity
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.repo.EventDraft
import fr.quavivia.kairos.data.settings.MilestoneSpec
import fr.quavivia.kairos.io
import fr.quavivia.kairos.kairos
import fr.quavivia.kairos.launchApp
import fr.quavivia.kairos.texts
import fr.quavivia.kairos.ui.util.Formats
import fr.quavivia.kairos.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The event screens as the app opens them from the launcher, through the Hilt graph. Robolectric's
 * screen is small: what lies below the fold is scrolled to before it is touched.
 */
@RunWith(RobolectricTestRunner::class)
class EventScreensTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = kairos()
    private val events = app.events
    /**
     * Formats the string resource with the given arguments, as the progress and budget texts need.
     */
    private fun s(id: Int, vararg args: Any) = app.getString(id, *args)
    private fun waitFor(text: String) = compose.until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    private fun type(label: String, value: String) = compose.onNodeWithText(label).performTextInput(value)
    /**
     * Expects exactly one node with a scroll action, and scrolls it until the matching node is
     * composed and visible.
     */
    private fun scrollTo(m: SemanticsMatcher) = compose.onNode(hasScrollAction()).performScrollToNode(m)
    /**
     * Takes the toggleable node that shares a parent with the text. The unmerged tree keeps the
     * checkbox and its label as separate nodes even where the row merges them.
     */
    private fun box(text: String) = compose.onNode(isToggleable() and hasAnySibling(hasText(text)), useUnmergedTree = true)

    /**
     * Set by openEvent or create; close() fails for a test that never launched the app.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * The activity is destroyed before Robolectric resets the main looper: a settings write that
     * the app still had queued there would otherwise be dropped and hold the settings store.
     */
    @After fun close() = scenario.close()

    /**
     * The labels matter: openEvent and create wait for "Week before" to know the detail screen is
     * up.
     */
    private val two = listOf(MilestoneSpec(7, label = "Week before"), MilestoneSpec(1, label = "Eve"))

    /** An event two weeks ahead, with the two default milestones, opened from home. */
    private fun openEvent(name: String, setup: suspend (String) -> Unit = {}): String {
        // The setup runs after creation with the new id, inside the same io block, so its data
        // exists before the screen first loads.
        val id = io { events.createEvent(EventDraft(name, System.currentTimeMillis() + 14 * 86_400_000L), two).also { setup(it) } }
        scenario = launchApp(compose)
        waitFor(name)
        compose.onAllNodesWithText(name).onFirst().performClick()
        waitFor("Week before")
        return id
    }

    @Test
    fun newEventRefusesAnEmptyNameThenOpensWithItsTwoMilestones() {
        // Saves the user's defaults, installs the two labelled milestones for the new event, and
        // restores the saved defaults in finally, even when create fails.
        val defaults = io { app.settings.current().defaultMilestones.also { app.settings.setDefaultMilestones(two) } }
        try { create() } finally { io { app.settings.setDefaultMilestones(defaults) } }
    }

    private fun create() {
        scenario = launchApp(compose)
        compose.onNodeWithText(s(R.string.event_new), useUnmergedTree = true).performClick()
        val save = s(R.string.action_save)
        waitFor(s(R.string.event_name))
        // With an empty name, save is disabled; after only spaces are typed it is still disabled,
        // so a blank name is refused.
        compose.onAllNodesWithText(save).onFirst().assertIsNotEnabled()
        type(s(R.string.event_name), "   ")
        compose.onAllNodesWithText(save).onLast().assertIsNotEnabled()
        type(s(R.string.event_name), "Trip")
        // performTextInput adds to what is there, so the field now reads "   Trip"; the check
        // below still expects the saved name "Trip".
        compose.onAllNodesWithText(save).onLast().assertIsEnabled().performClick()
        waitFor("Week before")
        scrollTo(hasText("Eve"))
        val id = io { events.getActiveEvents().single().also { assertEquals("Trip", it.name) }.id }
        // The new event took the two default milestones installed above.
        assertEquals(2, io { events.getMilestones(id) }.size)
    }

    @Test
    fun detailTicksATaskPacksAnItemAndAddsABudgetLine() {
        val id = openEvent("Trip")
        // With no tasks, progress reads 0 of 0.
        waitFor(s(R.string.progress_format, 0, 0))
        scrollTo(hasText(s(R.string.task_add)))
        compose.onAllNodesWithText(s(R.string.task_add)).onFirst().performClick()
        type(s(R.string.task_title), "Tickets")
        click(s(R.string.action_save))
        waitFor("Tickets")
        waitFor(s(R.string.progress_format, 0, 1))
        // Ticking the task in the UI moves progress from 0 of 1 to 1 of 1.
        box("Tickets").performClick()
        waitFor(s(R.string.progress_format, 1, 1))

        scrollTo(hasContentDescription(s(R.string.equipment_add)))
        compose.onNodeWithContentDescription(s(R.string.equipment_add)).performClick()
        type(s(R.string.equipment_name), "Tent")
        click(s(R.string.action_save))
        // The item is waited for in the database before it is scrolled to, because the list is
        // drawn from that data.
        compose.until { io { events.getEquipment(id) }.isNotEmpty() }
        scrollTo(hasText("Tent"))
        box("Tent").performClick()
        // The tap must reach the database first; the box is then checked only once that change has
        // come back to the page.
        compose.until { io { events.getEquipment(id) }.single().packed }
        // The page follows the database: its box turns on once the change reaches it.
        compose.until { runCatching { box("Tent").assertIsOn() }.isSuccess }

        scrollTo(hasContentDescription(s(R.string.budget_add)))
        compose.onNodeWithContentDescription(s(R.string.budget_add)).performClick()
        type(s(R.string.budget_label), "Hotel")
        // Typed with a decimal comma. The totals line expects Formats.money of 12,050, so 120,50
        // is held in hundredths: 120.50 × 100.
        type(s(R.string.budget_amount), "120,50")
        click(s(R.string.action_save))
        scrollTo(hasText("Hotel"))
        waitFor(s(R.string.budget_totals, Formats.money(app, 12_050), Formats.money(app, 0)))
    }

    @Test
    fun duplicateOpensTheCopyAndDeleteSendsItToTheTrash() {
        openEvent("Trip")
        compose.onNodeWithContentDescription(s(R.string.action_more)).performClick()
        click(s(R.string.event_duplicate))
        // Confirms the duplicate dialog; the copy then has to appear as a second active event.
        click(s(R.string.action_ok))
        compose.until { io { events.getActiveEvents() }.size == 2 }
        // The copy is the event not named "Trip", and its name follows the event_copy_name format.
        val copy = io { events.getActiveEvents() }.single { it.name != "Trip" }
        assertEquals(s(R.string.event_copy_name, "Trip"), copy.name)
        assertEquals(2, io { events.getMilestones(copy.id) }.size)
        // After duplicating, the app shows the copy's detail.
        waitFor(copy.name)

        compose.onNodeWithContentDescription(s(R.string.action_more)).performClick()
        click(s(R.string.action_delete))
        waitFor(s(R.string.event_delete_title))
        click(s(R.string.action_delete))
        // Deletion leaves only the original among active events, while the copy shows up in the
        // trash below.
        compose.until { io { events.getActiveEvents() }.map { it.name } == listOf("Trip") }
        // Home comes back through the navigation's transition: its trash button is touched once it stands.
        compose.until { compose.onAllNodesWithContentDescription(s(R.string.trash_title)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(s(R.string.trash_title)).performClick()
        waitFor(copy.name)
    }

    @Test
    fun dayJShowsWhatIsLeftThenCelebrates() {
        // On the first milestone: "Tickets" open, "Passport" ticked, plus one equipment item.
        openEvent("Trip") { id ->
            val m = events.getMilestones(id).first().id
            events.addTask(id, m, "Tickets", "", 1)
            events.setTaskDone(events.addTask(id, m, "Passport", "", 1), true)
            events.addEquipment(id, "Tent", 1, "")
        }
        compose.onNodeWithContentDescription(s(R.string.action_more)).performClick()
        click(s(R.string.dayj_title))
        waitFor(s(R.string.dayj_remaining))
        // One of the two tasks is done, so progress reads 1 of 2.
        waitFor(s(R.string.progress_format, 1, 2))
        val shown = texts(compose)
        // A done task is not listed among what is left on day J.
        assertFalse(shown.toString(), "Passport" in shown)
        box("Tickets").performClick()
        // Ticking the last open task switches the screen to its all-done message, and the
        // equipment is still reachable below it.
        waitFor(s(R.string.dayj_all_done))
        scrollTo(hasText("Tent"))
    }
}
