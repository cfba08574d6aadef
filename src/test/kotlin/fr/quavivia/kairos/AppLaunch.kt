package fr.quavivia.kairos

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import ch.jalvodex.iconapp.TrampolineActivity
import fr.quavivia.kairos.data.update.UpdateState
import fr.quavivia.kairos.ui.MainViewModel
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The application Robolectric created from the manifest, with its Hilt-injected fields. */
fun kairos(): KairosApp = ApplicationProvider.getApplicationContext()

/**
 * Opens the app as the launcher does: the launcher intent on the enabled icon alias reaches
 * TrampolineActivity, whose forward starts MainActivity. With [onboarded], the first-launch
 * onboarding is marked done first, so the home screen shows. [extra] edits the forwarded intent
 * (a launch action, as a notification or a shortcut would send).
 */
fun launchApp(
    compose: ComposeTestRule,
    onboarded: Boolean = true,
    extra: (Intent) -> Intent = { it },
): ActivityScenario<MainActivity> {
    val app = kairos()
    io { app.settings.setOnboardingDone(onboarded) }
    val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
    val alias = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
    Robolectric.buildActivity(TrampolineActivity::class.java, Intent(launcher).setClassName(app, alias.name)).create()
    return startMain(compose, extra(shadowOf(app).nextStartedActivity))
}

/** Starts MainActivity with [intent] (as a notification, a shortcut or a share would) past the seasonal intro. */
fun startMain(compose: ComposeTestRule, intent: Intent): ActivityScenario<MainActivity> {
    val scenario = ActivityScenario.launch<MainActivity>(intent)
    compose.until { texts(compose).isNotEmpty() }
    // Past the seasonal intro (at most 1.7 s).
    compose.mainClock.advanceTimeBy(2_000)
    compose.waitForIdle()
    if (runBlocking { kairos().settings.current().onboardingDone }) scenario.updateCheckDone(compose)
    return scenario
}

/**
 * Waits until [done], running meanwhile what the app posted to the main looper (a settings or
 * database call's continuation, a navigation): compose's own wait only advances its clock. With
 * [tickMillis], the looper's clock also moves on by that much at each look (a delay on the main
 * thread, such as a pause in typing, then passes).
 */
fun ComposeTestRule.until(tickMillis: Long = 0, done: () -> Boolean) = waitUntil(30_000) {
    ShadowLooper.idleMainLooper(tickMillis, TimeUnit.MILLISECONDS)
    done()
}

/**
 * Runs [block] on another thread while the main looper keeps running. A settings write waits
 * behind the app's own, whose transforms run in their caller's context, often the main thread:
 * a runBlocking there would wait for them forever.
 */
fun <T> io(block: suspend () -> T): T {
    var out: Result<T>? = null
    val worker = thread { out = runCatching { runBlocking { block() } } }
    while (worker.isAlive) { ShadowLooper.idleMainLooper(); worker.join(10) }
    return out!!.getOrThrow()
}

/** Every text on screen, in the order of the semantics trees. */
fun texts(compose: ComposeTestRule): List<String> {
    val out = ArrayList<String>()
    fun walk(n: SemanticsNode) {
        n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        n.config.getOrNull(SemanticsProperties.EditableText)?.let { out += it.text }
        n.children.forEach(::walk)
    }
    compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes(false).forEach(::walk)
    return out
}

/** Saves the activity's window as a PNG (needs @GraphicsMode(NATIVE)). */
fun ActivityScenario<MainActivity>.screenshot(file: File) = onActivity { a ->
    val view = a.window.decorView
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}

/**
 * Waits for the update check that the start launched on the app's scope: left running, it would
 * read the package manager after the test ends, when Robolectric has reset it.
 */
fun ActivityScenario<MainActivity>.updateCheckDone(compose: ComposeTestRule) = compose.until {
    compose.waitForIdle()
    var state: UpdateState? = null
    onActivity { state = ViewModelProvider(it)[MainViewModel::class.java].update.value.state }
    state != UpdateState.IDLE && state != UpdateState.CHECKING
}
