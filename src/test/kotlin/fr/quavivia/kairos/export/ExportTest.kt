package fr.quavivia.kairos.export

import android.app.Application
import android.content.Intent
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.text.TextPaint
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import fr.quavivia.kairos.data.db.KairosDatabase
import fr.quavivia.kairos.data.log.AppLogger
import fr.quavivia.kairos.data.repo.ChangeTracker
import fr.quavivia.kairos.data.repo.EventDraft
import fr.quavivia.kairos.data.repo.EventRepository
import fr.quavivia.kairos.data.settings.SettingsRepository
import fr.quavivia.kairos.data.sync.BundleCodec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// KairosApp cannot start yet, so the exporters are built by hand on the real Room database.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExportTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db = Room.databaseBuilder(app, KairosDatabase::class.java, KairosDatabase.NAME).build()
    private val settings = SettingsRepository(app)
    private val events = EventRepository(db, db.eventDao(), db.milestoneDao(), db.taskDao(), db.equipmentDao(),
        db.categoryDao(), db.budgetDao(), db.attachmentDao(), settings, ChangeTracker(settings, db.changeLogDao()))

    @After fun close() = db.close()


    // Robolectric has no PDF back end: its PdfDocument is closed from the start (startPage throws "document is
    // closed!"), so exportChecklist cannot write here. What leads up to it is tested: the page writer's wrapping.
    @Test
    fun longTaskWrapsWithinThePageWidth() {
        val pdf = PdfExporter(app, events, settings, AppLogger(db.logDao(), settings, CoroutineScope(Dispatchers.IO)))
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

    @Test
    fun sharedFileIsOfferedThroughTheFileProviderAndDecodesToTheSameEvent() = runBlocking {
        val id = events.createEvent(EventDraft("Gala #3", System.currentTimeMillis() + 30 * 86_400_000L, location = "Lyon"))
        events.getMilestones(id).forEach { events.addTask(id, it.id, "Tâche " + it.offsetAmount, "", 1) }
        events.addEquipment(id, "Gourde", 2, "pleine")
        val intent = EventSharer(app, events, db.budgetDao(), settings).fileIntent(id)!!
        val uri = intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content://${app.packageName}.files/shared/Gala%203.kairos.json", uri.toString())
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val bundle = BundleCodec.decode(app.contentResolver.openInputStream(uri)!!.use { it.readBytes() })
        assertEquals(listOf(events.getEvent(id)), bundle.events)
        assertEquals(events.getTasks(id).map { it.title }.toSet(), bundle.tasks.map { it.title }.toSet())
        assertEquals(listOf("Gourde"), bundle.equipment.map { it.name })
    }
}
