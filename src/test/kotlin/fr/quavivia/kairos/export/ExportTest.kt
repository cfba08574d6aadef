package fr.quavivia.kairos.export

import android.app.Activity
import android.content.Intent
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.text.TextPaint
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import fr.quavivia.kairos.MainActivity
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.repo.EventDraft
import fr.quavivia.kairos.data.sync.BundleCodec
import fr.quavivia.kairos.kairos
import fr.quavivia.kairos.launchApp
import fr.quavivia.kairos.until
import java.io.File
import kotlinx.coroutines.runBlocking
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
    @get:Rule val compose = createEmptyComposeRule()
    private val app = kairos()
    private fun s(id: Int) = app.getString(id)

    /** Opens the event's detail from home, then the item [label] of its menu. */
    private fun fromMenu(name: String, label: Int) {
        compose.until { compose.onAllNodesWithText(name).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(name).performClick()
        compose.until { compose.onAllNodesWithContentDescription(s(R.string.action_more)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(s(R.string.action_more)).performClick()
        compose.onNodeWithText(s(label)).performClick()
        compose.waitForIdle()
    }

    @Test
    fun sharedFileIsOfferedThroughTheFileProviderAndDecodesToTheSameEvent() {
        val id = runBlocking {
            val id = app.events.createEvent(EventDraft("Gala #3", System.currentTimeMillis() + 30 * 86_400_000L, location = "Lyon"))
            app.events.getMilestones(id).forEach { app.events.addTask(id, it.id, "Tâche " + it.offsetAmount, "", 1) }
            app.events.addEquipment(id, "Gourde", 2, "pleine")
            id
        }
        launchApp(compose).use {
            fromMenu("Gala #3", R.string.share_file)
            compose.until { compose.waitForIdle(); shadowOf(app).peekNextStartedActivity() != null }
            val chooser = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            val uri = intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
            assertEquals("content://${app.packageName}.files/shared/Gala%203.kairos.json", uri.toString())
            assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
            val bundle = BundleCodec.decode(app.contentResolver.openInputStream(uri)!!.use { it.readBytes() })
            runBlocking {
                assertEquals(listOf(app.events.getEvent(id)), bundle.events)
                assertEquals(app.events.getTasks(id).map { it.title }.toSet(), bundle.tasks.map { it.title }.toSet())
            }
            assertEquals(listOf("Gourde"), bundle.equipment.map { it.name })
        }
    }

    // Robolectric has no PDF back end: its PdfDocument is closed from the start (startPage throws "document is
    // closed!"), so the export reaches the document the user chose and then reports the failure. The page
    // writer's wrapping, which needs no back end, is tested on its own.
    @Test
    fun pdfExportAsksForADocumentAndLongTasksWrapWithinThePage() {
        runBlocking { app.events.createEvent(EventDraft("Gala", System.currentTimeMillis() + 30 * 86_400_000L)) }
        launchApp(compose).use { scenario ->
            fromMenu("Gala", R.string.pdf_export)
            val ask = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, ask.action)
            assertEquals("application/pdf", ask.type)
            assertEquals(app.getString(R.string.pdf_file_name, "Gala"), ask.getStringExtra(Intent.EXTRA_TITLE))
            val out = File(app.cacheDir, "gala.pdf")
            scenario.onActivity { a: MainActivity ->
                shadowOf(a).receiveResult(ask, Activity.RESULT_OK, Intent().setData(Uri.fromFile(out)))
            }
            compose.until { compose.waitForIdle(); ShadowToast.getTextOfLatestToast() != null }
            assertEquals(s(R.string.pdf_failed), ShadowToast.getTextOfLatestToast())
        }

        val pdf = PdfExporter(app, app.events, app.settings, app.logger)
        val writer = Class.forName("fr.quavivia.kairos.export.PdfExporter\$PageWriter").declaredConstructors.single()
            .apply { isAccessible = true }.newInstance(pdf, PdfDocument())
        val body = writer.javaClass.getDeclaredMethod("getBody").invoke(writer) as TextPaint
        val wrap = writer.javaClass.getDeclaredMethod("wrap", String::class.java, TextPaint::class.java, Float::class.java)
            .apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        fun lines(text: String) = wrap.invoke(writer, text, body, 499f) as List<String>
        val long = List(200) { "mot$it" }.joinToString(" ")
        val wrapped = lines(long)
        assertTrue(wrapped.size > 5 && wrapped.all { body.measureText(it) <= 499f })
        assertEquals(long, wrapped.joinToString(" "))
        assertEquals(listOf("Tente", "", "Gourde pleine"), lines("Tente\n\nGourde pleine"))
    }
}
