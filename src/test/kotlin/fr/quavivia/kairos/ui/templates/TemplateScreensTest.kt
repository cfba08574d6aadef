/*
 * Drives the templates tab of the launched app through Compose nodes, then checks what was stored
 * through the app's repositories. One test sets two default milestones, creates a template, gives
 * its earliest milestone a task and the template one equipment item, then uses it for a new event
 * and checks that the event carries those milestones, that task and that item. The other deletes
 * the first listed template and finds it among the deleted ones. The default milestones are read
 * when the test instance is built and put back after each test, since the first test changes them.
 */
package fr.quavivia.kairos.ui.templates

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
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
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.settings.MilestoneSpec
import fr.quavivia.kairos.io
import fr.quavivia.kairos.kairos
import fr.quavivia.kairos.launchApp
import fr.quavivia.kairos.texts
import fr.quavivia.kairos.until
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The templates tab, reached from home: create, edit, use for a new event, delete. */
@RunWith(RobolectricTestRunner::class)
class TemplateScreensTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = kairos()
    /**
     * Read before any test changes them, so restore can put them back.
     */
    private val defaults = runBlocking { app.settings.current().defaultMilestones }

    private fun s(id: Int) = app.getString(id)
    /**
     * fetchSemanticsNodes does not fail when nothing matches, so the poll keeps going until at
     * least one node shows the text.
     */
    private fun waitFor(text: String) =
        compose.until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @After fun restore() = io { app.settings.setDefaultMilestones(defaults) }

    private fun openTemplates() {
        compose.onNodeWithText(s(R.string.nav_templates)).performClick()
        waitFor(s(R.string.templates_hint))
    }

    @Test
    fun templateCreatedEditedAndUsedMakesAnEventWithItsMilestonesTasksAndEquipment() {
        // Set before launch: a new template takes these defaults, 7 days ahead with a label and 1
        // day ahead without, which the final check expects back.
        runBlocking { app.settings.setDefaultMilestones(listOf(MilestoneSpec(7, label = "Une semaine avant"), MilestoneSpec(1))) }
        launchApp(compose).use {
            openTemplates()
            compose.onNodeWithContentDescription(s(R.string.template_new)).performClick()
            // onNode fails unless exactly one node matches, so the new-template dialog holds a
            // single text field here.
            compose.onNode(hasSetTextAction()).performTextInput("Rando")
            compose.onNodeWithText(s(R.string.action_ok)).performClick()
            // The editor opens on the new template; the first card is the earliest milestone.
            waitFor("Une semaine avant")
            // The first add-task button belongs to the earliest milestone's card, which is why
            // Boussole ends up under Une semaine avant.
            compose.onAllNodesWithText(s(R.string.task_add)).onFirst().performClick()
            compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("Boussole")
            compose.onNodeWithText(s(R.string.action_save)).performClick()
            // The equipment button lies below the milestone cards, so the scrollable list is
            // brought to it first.
            compose.onNode(hasScrollAction()).performScrollToNode(hasText(s(R.string.equipment_add)))
            compose.onNodeWithText(s(R.string.equipment_add)).performClick()
            compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("Gourde")
            compose.onNodeWithText(s(R.string.action_save)).performClick()
            waitFor("Gourde")
            // The unmerged tree is searched, so the label is found as its own node rather than
            // merged into a parent.
            compose.onNodeWithText(s(R.string.template_use), useUnmergedTree = true).performClick()
            // The event editor opens on the template.
            waitFor(s(R.string.event_template_hint))
            compose.onNodeWithText(s(R.string.event_name)).performTextInput("Rando du col")
            // Several Save labels can match at this point; the last one in the tree is clicked.
            compose.onAllNodesWithText(s(R.string.action_save)).onLast().performClick()
            // Saving is asynchronous; waitForIdle inside the poll lets composition settle before
            // the database is read again.
            compose.until { compose.waitForIdle(); runBlocking { app.events.observeActiveEvents().first().isNotEmpty() } }
        }
        runBlocking {
            // single() fails unless this is the only active event.
            val event = app.events.observeActiveEvents().first().single()
            assertEquals("Rando du col", event.name)
            val milestones = app.events.getMilestones(event.id).associateBy { it.id }
            // Compared as a set of label and offset pairs, so their order does not matter; the
            // milestone without a label reads as an empty string.
            assertEquals(setOf("Une semaine avant" to 7, "" to 1), milestones.values.map { it.label to it.offsetAmount }.toSet())
            assertEquals(listOf("Boussole" to "Une semaine avant"),
                app.events.getTasks(event.id).map { it.title to milestones.getValue(it.milestoneId).label })
            assertEquals(listOf("Gourde"), app.events.getEquipment(event.id).map { it.name })
        }
    }

    @Test
    fun templateDeletedFromTheListGoesToTheTrash() {
        launchApp(compose).use {
            openTemplates()
            // The repository's first template is taken to match the first delete icon in the list.
            val first = runBlocking { app.templates.observeTemplates().first().first() }
            compose.onAllNodesWithContentDescription(s(R.string.action_delete)).onFirst().performClick()
            // This second click confirms the delete dialog.
            compose.onNodeWithText(s(R.string.action_delete)).performClick()
            compose.until { first.name !in texts(compose) }
            assertTrue(runBlocking { app.templates.observeDeleted().first() }.any { it.id == first.id })
        }
    }
}
