/*
 * Drives the app from its launcher through an event's overflow menu and checks both exports it
 * offers: sharing the event as a file, and writing a PDF checklist. Each test first seeds an event
 * through the app's repository inside runBlocking. It then launches the activity, and fromMenu
 * opens the event's detail and the chosen menu entry. The share test reads back the file that the
 * chooser's intent points at, decodes it with BundleCodec and compares it with the repository. The
 * PDF test answers the create-document request with a file URI and waits for the completion toast,
 * then loads the written file with PDFBox and checks its pages and pixels.
 */
package fr.quavivia.kairos.export

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import fr.quavivia.kairos.MainActivity
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.repo.EventDraft
import fr.quavivia.kairos.data.settings.MilestoneSpec
import fr.quavivia.kairos.data.sync.BundleCodec
import fr.quavivia.kairos.kairos
import fr.quavivia.kairos.launchApp
import fr.quavivia.kairos.until
import java.io.File
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.apache.pdfbox.rendering.PDFRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** PDF export and sharing from the event's menu, the app opened from the launcher. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExportTest {
    /**
     * An empty rule starts no activity of its own; launchApp starts it in each test, and the rule
     * only provides the finders and the waiting.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app = kairos()
    /**
     * Resolves a string resource through the application, so the assertions follow the app's texts
     * rather than literal words.
     */
    private fun s(id: Int) = app.getString(id)

    /** Opens the event's detail from home, then the item [label] of its menu. */
    private fun fromMenu(name: String, label: Int) {
        // The home list loads asynchronously, so the event's name is waited for before it is
        // clicked.
        compose.until { compose.onAllNodesWithText(name).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(name).performClick()
        // The more button exists only on the detail screen, which appears after navigation, so it
        // is waited for too.
        compose.until { compose.onAllNodesWithContentDescription(s(R.string.action_more)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(s(R.string.action_more)).performClick()
        compose.onNodeWithText(s(label)).performClick()
        // Lets the menu action settle, including any activity it starts, before callers inspect
        // the started activities.
        compose.waitForIdle()
    }

    @Test
    fun sharedFileIsOfferedThroughTheFileProviderAndDecodesToTheSameEvent() {
        val id = runBlocking {
            // The event is 30 days ahead (30 × 86,400,000 ms). Each of its milestones then gets
            // one task whose title carries that milestone's offsetAmount.
            val id = app.events.createEvent(EventDraft("Gala #3", System.currentTimeMillis() + 30 * 86_400_000L, location = "Lyon"))
            app.events.getMilestones(id).forEach { app.events.addTask(id, it.id, "Tâche " + it.offsetAmount, "", 1) }
            app.events.addEquipment(id, "Gourde", 2, "pleine")
            id
        }
        launchApp(compose).use {
            fromMenu("Gala #3", R.string.share_file)
            // The chooser starts after the click has been processed. peekNextStartedActivity does
            // not consume it, so nextStartedActivity below still returns it.
            compose.until { compose.waitForIdle(); shadowOf(app).peekNextStartedActivity() != null }
            val chooser = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // The chooser wraps the real intent in EXTRA_INTENT; the stream URI and the grant flag
            // are read from that inner intent.
            val intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            val uri = intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
            // The authority is the package name plus ".files", under the "shared" path. "Gala #3"
            // becomes "Gala 3" with the '#' dropped, and its space is percent-encoded as %20
            // before ".kairos.json".
            assertEquals("content://${app.packageName}.files/shared/Gala%203.kairos.json", uri.toString())
            // Without the read grant, the app receiving the content URI could not open it.
            assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
            // Reading through the content resolver goes through the provider's mapping from URI to
            // file, not only the URI string.
            val bundle = BundleCodec.decode(app.contentResolver.openInputStream(uri)!!.use { it.readBytes() })
            runBlocking {
                // The bundle must hold exactly the one stored event. Tasks are compared as sets of
                // titles, so their order does not matter.
                assertEquals(listOf(app.events.getEvent(id)), bundle.events)
                assertEquals(app.events.getTasks(id).map { it.title }.toSet(), bundle.tasks.map { it.title }.toSet())
            }
            assertEquals(listOf("Gourde"), bundle.equipment.map { it.name })
        }
    }

    @Test
    fun pdfExportWritesTheChecklistToTheChosenDocumentAndLongTasksWrapOntoANewPage() {
        runBlocking {
            // Two milestones, 7 and 1. The destructuring below relies on getMilestones returning
            // them in that order.
            val id = app.events.createEvent(
                EventDraft("Gala", System.currentTimeMillis() + 30 * 86_400_000L), listOf(MilestoneSpec(7), MilestoneSpec(1))
            )
            val (week, eve) = app.events.getMilestones(id)
            // This task is ticked so that the PDF draws a check mark, which the last pixel
            // assertion looks for.
            app.events.setTaskDone(app.events.addTask(id, week.id, "Réserver la salle", "", 1), true)
            // Wrapped, it fills a second page; unwrapped, it would run off the first one.
            app.events.addTask(id, eve.id, List(600) { "mot$it" }.joinToString(" "), "", 1)
            app.events.addEquipment(id, "Gourde", 2, "pleine")
        }
        // Stands for the document the user picks; its URI is handed back as the picker's result.
        val out = File(app.cacheDir, "gala.pdf")
        launchApp(compose).use { scenario ->
            fromMenu("Gala", R.string.pdf_export)
            // Read without waiting, because fromMenu already idled after the click.
            val ask = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, ask.action)
            assertEquals("application/pdf", ask.type)
            assertEquals(app.getString(R.string.pdf_file_name, "Gala"), ask.getStringExtra(Intent.EXTRA_TITLE))
            // The result is delivered to the activity that asked for it, so receiveResult runs on
            // that activity inside onActivity.
            scenario.onActivity { a: MainActivity ->
                shadowOf(a).receiveResult(ask, Activity.RESULT_OK, Intent().setData(Uri.fromFile(out)))
            }
            // The PDF is written in the background; the toast marks the end of the write, so the
            // file is only opened after it appears.
            compose.until { compose.waitForIdle(); ShadowToast.getTextOfLatestToast() != null }
            assertEquals(s(R.string.pdf_done), ShadowToast.getTextOfLatestToast())
        }
        // Read after use has closed the scenario. Two pages prove the long task wrapped onto a
        // second page.
        Loader.loadPDF(out).use { pdf ->
            assertEquals(2, pdf.numberOfPages)
            // Renders the first page only; getRGB returns packed ARGB ints, one per pixel, row
            // after row.
            val page = PDFRenderer(pdf).renderImage(0)
            val pixels = page.getRGB(0, 0, page.width, page.height, null, 0, page.width)
            // Masking with 0xFFFFFF ignores alpha: at least one pixel must not be pure white, so
            // the page is not blank.
            assertTrue(pixels.any { it and 0xFFFFFF != 0xFFFFFF })
            // The ticked task's green check mark.
            assertTrue(pixels.any { val r = it shr 16 and 255; val g = it shr 8 and 255; g - r > 60 && g - (it and 255) > 60 })
        }
    }
}
