package fr.quavivia.kairos

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.UpdateStub
import stubs.WeatherStub

/**
 * The start as Android makes it: Robolectric creates KairosApp from the manifest, the launcher
 * intent reaches the enabled icon alias, TrampolineActivity forwards to MainActivity. The first
 * launch shows the onboarding; skipped, the home screen is saved to target/start.png and its texts
 * printed (the README's start command runs this class).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun launcherEntryOpensTheOnboardingThenHome() {
        val update = UpdateStub().apply { start() }
        val weather = WeatherStub().apply { start() }
        try {
            val app = kairos()
            launchApp(compose, onboarded = false).use { scenario ->
                scenario.screenshot(File("target/start-onboarding.png"))
                compose.onNodeWithText(app.getString(R.string.onboarding_hello_title)).assertExists()
                compose.onNodeWithText(app.getString(R.string.onboarding_skip_all)).performClick()
                scenario.updateCheckDone(compose)
                scenario.screenshot(File("target/start.png"))
                val shown = texts(compose)
                println("On screen (target/start.png):\n" + shown.joinToString("\n") { "  $it" })
                assertTrue(shown.toString(), app.getString(R.string.nav_templates) in shown)
                assertTrue(shown.toString(), app.getString(R.string.onboarding_hello_title) !in shown)
            }
        } finally {
            update.stop()
            weather.stop()
        }
    }
}
