package fr.quavivia.kairos.data.sync

import android.app.Application
import android.net.Uri
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import ch.quavivia.nassync.Nas
import ch.quavivia.nassync.settings.Settings
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.db.EventEntity
import fr.quavivia.kairos.data.db.KairosDatabase
import fr.quavivia.kairos.data.log.AppLogger
import fr.quavivia.kairos.data.repo.ChangeTracker
import fr.quavivia.kairos.data.settings.SecretStore
import fr.quavivia.kairos.data.settings.SettingsRepository
import fr.quavivia.kairos.data.settings.SyncState
import fr.quavivia.kairos.data.settings.WebDavSettings
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// KairosApp cannot start yet: each "device" is an app database with the sync stack built on it.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SyncManagerTest {
    companion object {
        @get:ClassRule @JvmStatic
        val server = WebDavServer("manager")
    }

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val settings = SettingsRepository(app)
    private val secrets = SecretStore()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private inner class Device {
        val db = Room.inMemoryDatabaseBuilder(app, KairosDatabase::class.java).build()
        val sync = SyncManager(
            app, settings, secrets,
            LocalStore(db, db.categoryDao(), db.eventDao(), db.milestoneDao(), db.taskDao(), db.equipmentDao(),
                db.templateDao(), db.budgetDao(), db.changeLogDao(), db.syncBaseDao(), db.conflictDao(), settings),
            db.conflictDao(), ChangeTracker(settings, db.changeLogDao()), AppLogger(db.logDao(), settings, scope),
        )
        suspend fun save(id: String, name: String, at: Long) = db.eventDao().upsert(
            listOf(EventEntity(id = id, name = name, dateTime = 1_900_000_000_000, createdAt = 1, updatedAt = at, updatedBy = "dev")),
        )
        suspend fun name(id: String) = db.eventDao().get(id)?.name
    }

    private suspend fun useNas(folder: String, https: Boolean = false) = settings.setWebDav(
        server.settings(folder, https).copy(encryptedPassword = secrets.encrypt(server.password)),
    )

    @Before
    fun reset() = runBlocking {
        settings.setWebDav(WebDavSettings())
        settings.setSafTreeUri("")
        settings.setPassphrases("", "")
        // The settings store outlives a test class: other tests may have changed these.
        settings.setAutoBackup(true)
        settings.setBackupRotation(10)
        settings.setLastBackupHash("")
        // The NAS module is one object per JVM: another test's setup would take Kairos' own WebDAV store's place.
        if (Nas.ready) Nas.store.save(Settings(useNas = false))
    }

    @Test
    fun twoDatabasesMeetInOneNasFolder() = runBlocking {
        useNas("/shared")
        val a = Device()
        val b = Device()
        a.save("e1", "Trip", 1000)
        assertEquals(SyncState.OK, a.sync.sync("manual").status.state)
        assertEquals(1, b.sync.sync("manual").received)
        assertEquals("Trip", b.name("e1"))

        // Both change the same event: the second to sync gets a conflict, and keeps its side.
        a.save("e1", "Trip A", 2000)
        b.save("e1", "Trip B", 3000)
        a.sync.sync("manual")
        val report = b.sync.sync("manual")
        assertEquals(1, report.conflicts)
        assertEquals(SyncState.WARNING, report.status.state)
        b.sync.resolveConflict(b.db.conflictDao().getAll().single().id, keepLocal = true)
        b.sync.sync("manual")
        a.sync.sync("manual")
        assertEquals("Trip B", a.name("e1"))
        assertTrue(b.db.conflictDao().getAll().isEmpty())

        // The dated backups of the folder are listed, and one restores the data it holds.
        val backups = a.sync.listBackups()
        assertTrue(backups.isNotEmpty() && backups.all { it.destination == "NAS" && it.name.startsWith("kairos-backup-") })
        a.save("e1", "Broken", 9000)
        assertTrue(a.sync.restoreBackup(backups.first(), null).ok)
        assertEquals("Trip B", a.name("e1"))
    }

    @Test
    fun aNewCertificateIsAcceptedBeforeSyncAndAChangedOneRefused() = runBlocking {
        useNas("/tls", https = true)
        val d = Device()
        val refused = d.sync.sync("manual")
        assertEquals(SyncState.ERROR, refused.status.state)
        assertEquals(app.getString(R.string.sync_error_certificate), refused.status.message)

        // "Test connection" stops at the certificate and offers it; once pinned, every step passes.
        val config = settings.current().webDav
        val first = d.sync.testWebDav(config, server.password)
        assertEquals(listOf(DiagnosticStep.ADDRESS, DiagnosticStep.REACHABLE, DiagnosticStep.CERTIFICATE), first.results.map { it.step })
        settings.setWebDav(config.copy(pinnedCertSha256 = first.certificateToAccept!!.sha256))
        val pinned = d.sync.testWebDav(settings.current().webDav, server.password)
        assertEquals(DiagnosticStep.entries.toList(), pinned.results.map { it.step })
        assertTrue(pinned.ok)
        assertEquals(SyncState.OK, d.sync.sync("manual").status.state)

        // The same server answering with another certificate is refused.
        settings.setWebDav(settings.current().webDav.copy(address = "localhost:${server.otherCertPort}"))
        val changed = d.sync.sync("manual")
        assertEquals(SyncState.ERROR, changed.status.state)
        assertFalse(changed.retryable)
    }

    @Test
    fun aSealedExportImportsOnlyWithItsPassphrase() = runBlocking {
        val d = Device()
        d.save("e1", "Secret trip", 1000)
        d.sync.setPassphrase("correct horse battery")
        val file = File(app.filesDir, "export.json")
        val uri = Uri.fromFile(file)
        assertTrue(d.sync.exportTo(uri))
        assertTrue(SealedFiles.isSealed(file.readBytes()))

        settings.setPassphrases("", "") // another device, which knows no passphrase
        val other = Device()
        assertTrue(other.sync.importFrom(uri, replace = false).needsPassphrase)
        val wrong = other.sync.importFrom(uri, replace = false, passphrase = "not the passphrase")
        assertTrue(wrong.needsPassphrase && !wrong.ok)
        val right = other.sync.importFrom(uri, replace = false, passphrase = "correct horse battery")
        assertTrue(right.ok)
        assertEquals(1, right.events)
        assertEquals("Secret trip", other.name("e1"))
    }
}
