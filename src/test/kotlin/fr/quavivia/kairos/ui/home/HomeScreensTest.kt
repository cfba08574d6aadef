/*
 * Checks the home list, the trash and onboarding. Each test launches the app through launchApp and
 * reads the screen with texts(compose). Events and settings are seeded through the repository
 * first, and the screen is then compared with them. The tests cover date ordering and card
 * subtitles, restoring from the trash, dismissing the backup reminder across two launches, and the
 * onboarding path to the event editor. waitFor matches substrings and, on timeout, rethrows as an
 * AssertionError that lists every text on screen.
 */
package fr.quavivia.kairos.ui.home

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.repo.EventDraft
import fr.quavivia.kairos.kairos
import fr.quavivia.kairos.launchApp
import fr.quavivia.kairos.updateCheckDone
import fr.quavivia.kairos.texts
import fr.quavivia.kairos.ui.util.Formats
import fr.quavivia.kairos.until
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Home, trash and onboarding, driven from the launcher intent (a tall phone, so the lists fit). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp")
class HomeScreensTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = kairos()
    /**
     * One day in milliseconds.
     */
    private val day = 86_400_000L

    private fun s(id: Int) = app.getString(id)
    private fun waitFor(text: String) = runCatching {
        compose.until { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    }.getOrElse { throw AssertionError("no '$text' in ${texts(compose)}", it) }

    @Test
    fun eventsInDateOrderWithCountdowns_deletedOneRestoredFromTheTrash() {
        val now = System.currentTimeMillis()
        val (gala, rando) = runBlocking {
            // Gala is created first but falls later (10 days against 3), so creation order is the
            // reverse of date order and the check proves sorting by date.
            app.events.createEvent(EventDraft("Gala", now + 10 * day)) to app.events.createEvent(EventDraft("Rando", now + 3 * day))
        }
        launchApp(compose).use {
            waitFor("Gala")
            val shown = texts(compose)
            val galaAt = shown.indexOf("Gala")
            // Rando's index must be in 0 until Gala's, so it is present and listed before Gala.
            assertTrue(shown.toString(), shown.indexOf("Rando") in 0 until galaAt)
            // Each card shows its date and countdown.
            val countdown = Formats.countdown(app, now, now + 10 * day)
            // The text just after the name is the card's subtitle, which must end with " · " and
            // the countdown computed from the same now.
            assertTrue(shown[galaAt + 1], shown[galaAt + 1].endsWith(" · $countdown"))

            // Deleted through the repository while home is shown; the trash screen must then list
            // it.
            runBlocking { app.events.deleteEvent(gala) }
            compose.onNodeWithContentDescription(s(R.string.trash_title)).performClick()
            waitFor(s(R.string.trash_restore))
            assertTrue(texts(compose).contains("Gala"))
            compose.onNodeWithText(s(R.string.trash_restore)).performClick()
            // Once restored, the event leaves the trash list.
            compose.until { "Gala" !in texts(compose) }
            compose.onNodeWithContentDescription(s(R.string.action_back)).performClick()
            waitFor("Gala")
            // The active events come back in date order, Rando before Gala.
            assertEquals(listOf(rando, gala), runBlocking { app.events.observeActiveEvents().first().map { it.id } })
        }
    }

    @Test
    fun backupReminderAfterThirtyDaysWithoutSync_dismissed() {
        // Thirty-one days ago, past the thirty days named in the test.
        runBlocking { app.settings.setBackupReminderAt(System.currentTimeMillis() - 31 * day) }
        launchApp(compose).use {
            waitFor(s(R.string.backup_reminder_text))
            compose.onNodeWithText(s(R.string.backup_reminder_later)).performClick()
            compose.waitForIdle()
            assertTrue(s(R.string.backup_reminder_text) !in texts(compose))
        }
        // The cadence restarted: the next launch shows no reminder.
        launchApp(compose).use { assertTrue(s(R.string.backup_reminder_text) !in texts(compose)) }
    }

    @Test
    fun onboardingReachesTheFirstEventAndOpensTheEditorOnTheChosenTemplate() {
        // Not onboarded, so the app opens on the first onboarding page.
        launchApp(compose, onboarded = false).use {
            // The first template of the first emission, whose name is tapped later on.
            val template = runBlocking { app.templates.observeTemplates().first().first() }
            compose.onNodeWithText(s(R.string.onboarding_next)).performClick()
            // Each language is one radio option that holds its label.
            compose.onNodeWithText(s(R.string.language_system)).assertIsSelected()
            // Three more pages lead to the one offering onboarding_nas_later.
            repeat(3) { compose.onNodeWithText(s(R.string.onboarding_next)).performClick() }
            waitFor(s(R.string.onboarding_nas_later))
            compose.onNodeWithText(s(R.string.onboarding_nas_later)).performClick()
            waitFor(s(R.string.onboarding_event_title))
            compose.onAllNodesWithText(template.name).onFirst().performClick()
            // The editor opens with the template hint and the chosen template's name.
            waitFor(s(R.string.event_template_hint))
            assertTrue(texts(compose).contains(template.name))
            // The view model writes it in the background while the editor opens.
            compose.until { runBlocking { app.settings.current().onboardingDone } }
            it.updateCheckDone(compose)
        }
    }
}
