package fr.quavivia.kairos.ui.templates

import android.app.Application
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.SavedStateHandle
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.db.KairosDatabase
import fr.quavivia.kairos.data.repo.ChangeTracker
import fr.quavivia.kairos.data.repo.EventDraft
import fr.quavivia.kairos.data.repo.EventRepository
import fr.quavivia.kairos.data.repo.TemplateRepository
import fr.quavivia.kairos.data.settings.MilestoneSpec
import fr.quavivia.kairos.data.settings.SettingsRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// KairosApp cannot start yet, so the view models are built by hand on the real Room database.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TemplateScreensTest {
    @get:Rule val rule = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db = Room.databaseBuilder(app, KairosDatabase::class.java, KairosDatabase.NAME).build()
    private val settings = SettingsRepository(app)
    private val tracker = ChangeTracker(settings, db.changeLogDao())
    private val events = EventRepository(db, db.eventDao(), db.milestoneDao(), db.taskDao(), db.equipmentDao(),
        db.categoryDao(), db.budgetDao(), db.attachmentDao(), settings, tracker)
    private val templates = TemplateRepository(app, db, db.templateDao(), db.eventDao(), db.milestoneDao(),
        db.taskDao(), db.equipmentDao(), tracker)

    private fun s(id: Int) = app.getString(id)

    @After fun close() = db.close()

    private fun waitFor(text: String) = runCatching {
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }}.onFailure { throw it }

    @Test
    fun listCreatesUsesAndDeletesTemplates() {
        val edited = mutableListOf<String>()
        val used = mutableListOf<String>()
        rule.setContent { TemplatesScreen(onEditTemplate = { edited += it }, onNewFromTemplate = { used += it },
            viewModel = TemplatesViewModel(templates, settings)) }
        waitFor(s(R.string.templates_empty_title))
        rule.onNodeWithContentDescription(s(R.string.template_new)).performClick()
        rule.onNode(hasSetTextAction()).performTextInput("Rando")
        rule.onNodeWithText(s(R.string.action_ok)).performClick()
        waitFor("Rando")
        val id = runBlocking { templates.observeTemplates().first().single().id }
        assertEquals(listOf(id), edited)
        rule.onNodeWithText(s(R.string.template_use)).performClick()
        assertEquals(listOf(id), used)
        rule.onNodeWithContentDescription(s(R.string.action_delete)).performClick()
        rule.onNodeWithText(s(R.string.action_delete)).performClick()
        waitFor(s(R.string.templates_empty_title))
    }

    @Test
    fun editedTemplateUsedCreatesAnEventWithItsMilestones() {
        val id = runBlocking { templates.createTemplate("Rando", "", listOf(MilestoneSpec(7, label = "Une semaine avant"), MilestoneSpec(1))) }
        var used: String? = null
        rule.setContent { TemplateEditScreen(onBack = {}, onCreateEvent = { used = it },
            viewModel = TemplateEditViewModel(templates, SavedStateHandle(mapOf("templateId" to id)))) }
        waitFor("Une semaine avant")
        // The first card is the earliest milestone: its "add task" opens the dialog on that milestone.
        rule.onAllNodesWithText(s(R.string.task_add)).onFirst().performClick()
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput("Boussole")
        rule.onNodeWithText(s(R.string.action_save)).performClick()
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(s(R.string.equipment_add)))
        rule.onNodeWithText(s(R.string.equipment_add)).performClick()
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput("Gourde")
        rule.onNodeWithText(s(R.string.action_save)).performClick()
        waitFor("Gourde")
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Boussole"))
        rule.onNodeWithText(s(R.string.template_use), useUnmergedTree = true).performClick()
        assertEquals(id, used)

        runBlocking {
            val eventId = templates.createEventFromTemplate(id, EventDraft("Rando", System.currentTimeMillis() + 30 * 86_400_000L))!!
            val milestones = events.getMilestones(eventId).associateBy { it.id }
            assertEquals(setOf("Une semaine avant" to 7, "" to 1), milestones.values.map { it.label to it.offsetAmount }.toSet())
            assertEquals(listOf("Boussole" to "Une semaine avant"), events.getTasks(eventId).map { it.title to milestones.getValue(it.milestoneId).label })
            assertEquals(listOf("Gourde"), events.getEquipment(eventId).map { it.name })
        }
    }
}
