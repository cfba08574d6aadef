package fr.quavivia.kairos

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import ch.jalvodex.iconapp.TrampolineActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.UpdateStub
import stubs.WeatherStub

/**
 * The start as Android makes it: Robolectric creates KairosApp from the manifest, the launcher
 * intent reaches the enabled icon alias, TrampolineActivity forwards to MainActivity. The screen is
 * saved to target/start.png and its texts printed (the README's start command runs this class).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun launcherEntryOpensTheApp() {
        val update = UpdateStub().apply { start() }
        val weather = WeatherStub().apply { start() }
        try {
            val app = ApplicationProvider.getApplicationContext<Application>()
            assertTrue(app is KairosApp)
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            val alias = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
            Robolectric.buildActivity(TrampolineActivity::class.java, Intent(launcher).setClassName(app, alias.name)).create()
            val main = shadowOf(app).nextStartedActivity
            assertEquals(MainActivity::class.java.name, main.component?.className)

            ActivityScenario.launch<MainActivity>(main).use { scenario ->
                compose.waitUntil(20_000) { texts().isNotEmpty() }
                // Past the seasonal intro (at most 1.7 s).
                compose.mainClock.advanceTimeBy(2_000)
                compose.waitForIdle()
                scenario.onActivity { a ->
                    val view = a.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                val shown = texts()
                println("On screen (target/start.png):\n" + shown.joinToString("\n") { "  $it" })
                // First launch: the onboarding welcomes the user.
                assertTrue(shown.toString(), shown.contains(app.getString(R.string.onboarding_hello_title)))
            }
        } finally {
            update.stop()
            weather.stop()
        }
    }

    private fun texts(): List<String> {
        val out = ArrayList<String>()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            n.config.getOrNull(SemanticsProperties.EditableText)?.let { out += it.text }
            n.children.forEach(::walk)
        }
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes(false).forEach(::walk)
        return out
    }
}
