/*
 * Drives update checks, downloads and beta codes through the running app against UpdateStub, a
 * local update server started before each test. up() takes a DataStore snapshot that down() puts
 * back. It also clears the beta code and update markers first, so an earlier banner or stored code
 * can't hide what a test waits for. The tests read the activity's SettingsViewModel for update
 * state and use the Compose UI for banners and settings rows.
 */
package fr.quavivia.kairos.data.update

import android.content.Intent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import fr.quavivia.kairos.MainActivity
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.settings.dataStore
import fr.quavivia.kairos.io
import fr.quavivia.kairos.kairos
import fr.quavivia.kairos.launchApp
import fr.quavivia.kairos.ui.settings.SettingsViewModel
import fr.quavivia.kairos.until
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.UpdateStub

/** Updates through the app, against the update-site stand-in reached at Site.FAKE (https://kairos.invalid/). */
@RunWith(RobolectricTestRunner::class)
class AppUpdaterTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val stub = UpdateStub()
    private val app = kairos()
    private lateinit var kept: Preferences

    /**
     * Formats a string resource with arguments, so the expected text is built the same way the app
     * builds it.
     */
    private fun s(id: Int, vararg a: Any) = app.getString(id, *a)
    /**
     * Matches any node whose text contains the given text and returns false instead of failing
     * when none does, which suits compose.until.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    private fun ActivityScenario<MainActivity>.settingsVm(): SettingsViewModel {
        lateinit var vm: SettingsViewModel
        // ViewModelProvider on the activity returns the activity-scoped instance, creating it if
        // needed.
        onActivity { vm = ViewModelProvider(it)[SettingsViewModel::class.java] }
        return vm
    }
    private fun openSettingsAt(text: String) {
        compose.onNodeWithText(s(R.string.nav_settings)).performClick()
        // Settings is a scrolling list, so a row below the visible part is brought into view
        // before it is used.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))
    }

    @Before fun up() {
        kept = runBlocking { app.dataStore.data.first() }
        runBlocking { with(app.settings) { setBetaCode(""); setUpdateNotifiedFor(""); setUpdateWindowShown("", 0L) } }
        stub.start()
    }

    @After fun down() {
        stub.stop()
        io { app.dataStore.edit { it.clear(); it += kept } }
    }

    @Test
    fun newerLotFoundOnResumeIsBanneredVerifiedAndInstalled() {
        launchApp(compose).use { scenario ->
            scenario.moveToState(Lifecycle.State.CREATED)
            scenario.moveToState(Lifecycle.State.RESUMED)
            val update = scenario.settingsVm().update
            compose.until { update.value.state == UpdateState.FOUND }
            assertEquals("23", update.value.found!!.lot)
            compose.until { shown(s(R.string.update_found, "23")) }
            // Several nodes may carry the go text, so the first is clicked.
            compose.onAllNodesWithText(s(R.string.update_go)).onFirst().performClick()
            compose.until { update.value.state == UpdateState.READY }
            scenario.onActivity { ViewModelProvider(it)[SettingsViewModel::class.java].installUpdate() }
            // Started activities are pulled one by one until an ACTION_VIEW appears;
            // nextStartedActivity returns null when none are left, which ends the sequence and
            // makes first() throw.
            val install = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
            assertEquals("application/vnd.android.package-archive", install.type)
        }
    }

    @Test
    fun betaCodeUnlocksTheBetaWhoseDamagedFileIsRefused() {
        launchApp(compose).use { scenario ->
            val vm = scenario.settingsVm()
            openSettingsAt(s(R.string.beta_code_hint))
            // An unknown code is tried first and must show the unknown message before a valid one
            // replaces it in the same field.
            compose.onNode(hasSetTextAction()).performTextInput("ZZ-999")
            compose.onNodeWithText(s(R.string.beta_code_ok)).performClick()
            compose.until { shown(s(R.string.beta_code_unknown)) }
            compose.onNode(hasSetTextAction()).performTextReplacement("tj-uh8")
            compose.onNodeWithText(s(R.string.beta_code_ok)).performClick()
            compose.until { shown(s(R.string.beta_code_accepted)) }
            // A stored code turns beta on (its switch shows); the next check offers the beta.
            compose.onNodeWithText(s(R.string.settings_beta_on)).assertExists()
            // A check may still be running after the code is accepted; waiting for it to finish
            // keeps the manual check from landing during it.
            compose.until { vm.update.value.state != UpdateState.CHECKING }
            compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(s(R.string.update_check)))
            compose.onNodeWithText(s(R.string.update_check)).performClick()
            compose.until { shown(s(R.string.update_found_beta, "24a")) }
            // The beta's file is damaged, so the download ends in ERROR rather than READY.
            vm.downloadUpdate()
            compose.until { vm.update.value.state == UpdateState.ERROR }
            // Removing the code turns beta off: its offer is dropped.
            compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(s(R.string.beta_code_remove)))
            compose.onNodeWithText(s(R.string.beta_code_remove)).performClick()
            compose.until { vm.update.value.found?.beta != true && !shown(s(R.string.settings_beta_on)) }
        }
    }

    @Test
    fun unreachableSiteLeavesTheAppUsable() {
        // Stopping the stub before launch makes the update site unreachable from the first check.
        stub.stop()
        launchApp(compose).use {
            openSettingsAt(s(R.string.update_check))
            // The installed lot is the end of the manifest's versionName.
            compose.onNodeWithText(s(R.string.update_installed, "22")).assertExists()
            compose.onNodeWithText(s(R.string.update_check)).performClick()
            compose.until { shown(s(R.string.update_unreachable)) }
            // Leaving settings for templates must clear the unreachable message.
            compose.onNodeWithText(s(R.string.nav_templates)).performClick()
            compose.until { !shown(s(R.string.update_unreachable)) }
        }
    }
}
