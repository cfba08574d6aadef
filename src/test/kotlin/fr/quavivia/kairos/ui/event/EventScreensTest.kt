package fr.quavivia.kairos.ui.event

import android.app.Application
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.SavedStateHandle
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.db.KairosDatabase
import fr.quavivia.kairos.data.repo.ChangeTracker
import fr.quavivia.kairos.data.repo.EventRepository
import fr.quavivia.kairos.data.repo.TemplateRepository
import fr.quavivia.kairos.data.settings.SettingsRepository
import fr.quavivia.kairos.data.weather.WeatherService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// KairosApp cannot start yet, so the view models are built by hand on a real Room database.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventScreensTest {
    @get:Rule val compose = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db = Room.inMemoryDatabaseBuilder(app, KairosDatabase::class.java).build()
    private val settings = SettingsRepository(app)
    private val tracker = ChangeTracker(settings, db.changeLogDao())
    private val events = EventRepository(db, db.eventDao(), db.milestoneDao(), db.taskDao(), db.equipmentDao(),
        db.categoryDao(), db.budgetDao(), db.attachmentDao(), settings, tracker)
    private val templates = TemplateRepository(app, db, db.templateDao(), db.eventDao(), db.milestoneDao(),
        db.taskDao(), db.equipmentDao(), tracker)

    @After fun close() = db.close()

    @Test
    fun editRefusesAnEmptyName() {
        val vm = EventEditViewModel(events, templates, WeatherService(), settings, SavedStateHandle())
        compose.setContent { EventEditScreen(onBack = {}, onSaved = {}, viewModel = vm) }
        val save = app.getString(R.string.action_save)
        compose.onAllNodesWithText(save).onFirst().assertIsNotEnabled()
        compose.onNodeWithText(app.getString(R.string.event_name)).performTextInput("Trip")
        compose.onAllNodesWithText(save).onFirst().assertIsEnabled()
        assertEquals("Trip", vm.form.value.name)
    }
}
