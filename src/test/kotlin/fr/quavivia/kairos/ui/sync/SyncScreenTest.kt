/*
 * Drives the app's sync screen through Compose nodes against a WebDAV server on localhost that the
 * whole class shares, then checks the outcome in settings, the database, the server's data folder
 * or a second in-memory device. Each test begins in open, which wipes the sync settings, launches
 * the app, captures the activity's SyncViewModel and switches to the sync tab; close shuts the
 * activity and wipes the settings again. The helpers find nodes by string resource, scroll them
 * into view where they can, and poll with the looper clock running until the screen or the view
 * model reaches the awaited state.
 */
package fr.quavivia.kairos.ui.sync

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import ch.quavivia.nassync.Nas
import ch.quavivia.nassync.settings.Settings
import fr.quavivia.kairos.MainActivity
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.db.EventEntity
import fr.quavivia.kairos.data.db.KairosDatabase
import fr.quavivia.kairos.data.repo.ChangeTracker
import fr.quavivia.kairos.data.repo.EventDraft
import fr.quavivia.kairos.data.settings.SecretStore
import fr.quavivia.kairos.data.settings.SyncStatus
import fr.quavivia.kairos.data.settings.WebDavSettings
import fr.quavivia.kairos.data.sync.ImportReport
import fr.quavivia.kairos.data.sync.LocalStore
import fr.quavivia.kairos.data.sync.SealedFiles
import fr.quavivia.kairos.data.sync.SyncManager
import fr.quavivia.kairos.data.sync.WebDavServer
import fr.quavivia.kairos.io
import fr.quavivia.kairos.kairos
import fr.quavivia.kairos.launchApp
import fr.quavivia.kairos.texts
import fr.quavivia.kairos.until
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StorageDocumentsStub

/** The sync screen of the app against a real WebDAV server (apache2 + mod_dav) on localhost. */
@RunWith(RobolectricTestRunner::class)
class SyncScreenTest {
    companion object {
        /**
         * A class rule, so one server instance serves every test here; its ports, user, password
         * and data folder are all read from it.
         */
        @get:ClassRule @JvmStatic
        val server = WebDavServer("screen")
    }

    /**
     * An empty rule launches nothing itself: open launches MainActivity through launchApp with
     * this rule.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app = kairos()
    /**
     * The app's settings object, also handed to each Device, so both sync stacks read the same
     * server or folder configuration and the same passphrases.
     */
    private val settings = app.settings
    /**
     * Set in open and closed in close; onActivity reaches the live activity, to capture the view
     * model or to deliver the folder picker's result.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>
    /** The activity's view model: its SyncManager is the app's singleton, the screen's too. */
    private lateinit var vm: SyncViewModel

    /** A second device: its own database, the same settings, its own sync stack. */
    private inner class Device {
        /**
         * An in-memory database, empty when built, so this device only learns the app's events
         * through a sync.
         */
        val db = Room.inMemoryDatabaseBuilder(app, KairosDatabase::class.java).build()
        /**
         * Built by hand from the same parts as a sync stack, with every DAO taken from this
         * device's database, so its change log, sync base and conflicts are its own while the
         * settings and logger are shared with the app.
         */
        val sync = SyncManager(
            app, settings, SecretStore(),
            LocalStore(db, db.categoryDao(), db.eventDao(), db.milestoneDao(), db.taskDao(), db.equipmentDao(),
                db.templateDao(), db.budgetDao(), db.changeLogDao(), db.syncBaseDao(), db.conflictDao(), settings),
            db.conflictDao(), ChangeTracker(settings, db.changeLogDao()), app.logger,
        )
        /**
         * Writes the row straight through the DAO; updatedAt is whatever the caller passes, while
         * the date, createdAt and updatedBy are fixed.
         */
        suspend fun save(id: String, name: String, at: Long) = db.eventDao().upsert(
            listOf(EventEntity(id = id, name = name, dateTime = 1_900_000_000_000, createdAt = 1, updatedAt = at, updatedBy = "other")),
        )
        /**
         * Null while the event has not reached this device.
         */
        suspend fun name(id: String) = db.eventDao().get(id)?.name
    }

    @Before
    fun open() {
        // Wiped before launch so the screen opens unconfigured, whatever an earlier test left
        // behind.
        io { reset() }
        scenario = launchApp(compose)
        // ViewModelProvider on the activity returns the instance the screen uses, so tests can
        // read running and call setPassphrase, export and import directly.
        scenario.onActivity { vm = ViewModelProvider(it)[SyncViewModel::class.java] }
        compose.onNodeWithText(app.getString(R.string.nav_sync)).performClick()
        compose.waitForIdle()
    }

    @After
    fun close() {
        scenario.close()
        // The settings are wiped again after the activity closes, so the next test does not
        // inherit this one's server, folder or passphrases.
        io { reset() }
    }

    /**
     * Runs both before launch and after close: no server, no local folder, no passphrases, an
     * empty status, and backup settings of automatic with a rotation of 10.
     */
    private suspend fun reset() {
        settings.setWebDav(WebDavSettings())
        settings.setSafTreeUri("")
        settings.setPassphrases("", "")
        settings.setSyncStatus(SyncStatus())
        settings.setAutoBackup(true)
        settings.setBackupRotation(10)
        settings.setLastBackupHash("")
        // The NAS module is one object per JVM: another test's setup would take Kairos' own WebDAV store's place.
        if (Nas.ready) Nas.store.save(Settings(useNas = false))
    }

    /**
     * The first match is taken because a label can appear more than once, and onNodeWithText fails
     * when several nodes match.
     */
    private fun node(text: String): SemanticsNodeInteraction = compose.onAllNodesWithText(text).onFirst()
    /** The node with this text, scrolled into view when it lies in the screen's list. */
    private fun shown(id: Int) = node(app.getString(id)).also { runCatching { it.performScrollTo() } }
    private fun click(id: Int) = shown(id).performClick()
    /**
     * performTextReplacement replaces the field's whole content, so a value already in the field,
     * such as a port, is overwritten rather than extended.
     */
    private fun field(label: Int, text: String) = shown(label).performTextReplacement(text)
    /**
     * Polls until the text appears anywhere in the texts the shared helper collects from the
     * screen.
     */
    private fun waitFor(text: String) = until { text in texts(compose) }
    /** Waits for [condition], letting the main looper's clock run. */
    private fun until(condition: () -> Boolean) = compose.until(tickMillis = 50, condition)

    /** "Sync now" on the screen, until the card shows the state the sync ended in. */
    private fun syncNow(expected: Int) {
        // Clearing the stored status first keeps an earlier sync's result, which may already show
        // the expected state, from ending the wait before this sync has run.
        io { settings.setSyncStatus(SyncStatus()) }
        click(R.string.sync_now)
        // Both conditions are needed: the state text can show while the view model still reports
        // running, and the next step needs the sync finished.
        until { app.getString(expected) in texts(compose) && !vm.running.value }
    }

    private fun fillServer(https: Boolean) {
        // The switch is clicked only for plain HTTP, so this helper takes HTTPS as the form's
        // starting state; the port then follows the choice.
        if (!https) click(R.string.sync_nas_https)
        field(R.string.sync_nas_address, "127.0.0.1")
        field(R.string.sync_nas_port, (if (https) server.httpsPort else server.httpPort).toString())
        field(R.string.sync_nas_user, server.user)
        field(R.string.sync_nas_password, server.password)
    }

    private fun fillNas(folder: String, https: Boolean) {
        fillServer(https)
        field(R.string.sync_nas_folder, folder)
        click(R.string.action_save)
        // A folder without a sync file asks first: a new one here.
        val here = app.getString(R.string.sync_folder_new_here)
        // Read from the settings, not the screen: the configuration counts as saved only once
        // isConfigured holds.
        val saved = { runBlocking { settings.current().webDav.isConfigured } }
        // Either the save goes straight through or the folder prompt appears; whichever comes
        // first decides whether the prompt is answered.
        until { saved() || here in texts(compose) }
        if (!saved()) node(here).performClick()
        until { saved() }
    }

    @Test
    fun nasSetupTestsEachStepAndPinsTheCertificateBeforeSync() {
        fillNas("/tls", https = true)
        // Over HTTPS the first sync fails because the server's certificate has not been accepted
        // yet, and the card shows the certificate error.
        syncNow(R.string.sync_state_error)
        assertTrue(app.getString(R.string.sync_error_certificate) in texts(compose))

        // "Test connection" stops at the new certificate and offers it; accepted, every step passes.
        click(R.string.sync_test)
        // The accept button marks the pause at the certificate step: address, reachability and
        // certificate are listed, and login not yet.
        waitFor(app.getString(R.string.cert_accept))
        val steps = listOf(R.string.diag_address, R.string.diag_reachable, R.string.diag_certificate).map(app::getString)
        assertTrue(texts(compose).containsAll(steps) && app.getString(R.string.diag_login) !in texts(compose))
        click(R.string.cert_accept)
        waitFor(app.getString(R.string.diag_ok_title))
        val all = listOf(R.string.diag_webdav, R.string.diag_login, R.string.diag_folder, R.string.diag_write).map(app::getString)
        assertTrue(texts(compose).containsAll(steps + all))
        click(R.string.action_ok)
        // With the certificate accepted, the same configuration now syncs.
        syncNow(R.string.sync_state_ok)

        // The same server answering with another certificate is refused.
        io { settings.setWebDav(settings.current().webDav.copy(address = "127.0.0.1:${server.otherCertPort}")) }
        // Only the address changed, through copy, so every other saved setting is kept.
        syncNow(R.string.sync_state_error)
        assertTrue(app.getString(R.string.sync_error_certificate) in texts(compose))
    }

    @Test
    fun browsingTheNasListsItsFoldersAndChoosesOne() {
        // The third name holds a space and an ampersand, which a WebDAV listing carries
        // percent-encoded, yet it must show under its plain name.
        listOf("home", "photos", "Tom & Ana").forEach { File(server.data, it).mkdirs() }
        // Only photos holds a sync file; its content does not matter here, and opening that folder
        // shows the has-sync note.
        File(server.data, "photos/kairos-sync.json").writeText("{}")
        fillServer(https = false)
        click(R.string.sync_nas_browse)
        until { texts(compose).containsAll(listOf("home", "photos", "Tom & Ana")) }
        node("photos").performClick()
        waitFor(app.getString(R.string.sync_browse_has_sync))
        // Choosing confirms the folder currently open in the browser, here photos.
        click(R.string.sync_browse_choose)
        // The dialog closes on the folder field holding the chosen path.
        until { app.getString(R.string.sync_browse_choose) !in texts(compose) && "/photos" in texts(compose) }
    }

    @Test
    fun twoDatabasesMeetInOneFolderThenABackupIsRestored() {
        fillNas("/shared", https = false)
        // The returned id is the one the second device looks up after its own sync.
        val id = io { app.events.createEvent(EventDraft("Trip", 1_900_000_000_000)) }
        syncNow(R.string.sync_state_ok)
        val other = Device()
        // The second device shares the app's settings, so it syncs with the same /shared folder
        // and receives Trip.
        io { other.sync.sync("manual") }
        assertEquals("Trip", io { other.name(id) })

        // A change on both: the app, syncing second, gets a conflict and keeps its own side.
        io { other.save(id, "Trip B", System.currentTimeMillis()); other.sync.sync("manual") }
        // The app edits the same event after the other device has already synced its change, so
        // both sides differ from their common base.
        io { app.events.updateEvent(id, EventDraft("Trip A", 1_900_000_000_000)) }
        // A warning rather than an error: the sync completes but leaves a conflict to settle.
        syncNow(R.string.sync_state_warning)
        // The conflict is listed under the app's own name for the event; clicking it opens the
        // choice.
        node("Trip A").performScrollTo().performClick()
        // The app's edit was made last, so taking the newer side keeps Trip A, which the other
        // device then receives.
        click(R.string.conflict_take_newer)
        waitFor(app.getString(R.string.sync_no_conflict))
        syncNow(R.string.sync_state_ok)
        io { other.sync.sync("manual") }
        assertEquals("Trip A", io { other.name(id) })

        // The folder's dated backups are listed; one restores the data it holds.
        io { app.events.updateEvent(id, EventDraft("Broken", 1_900_000_000_000)) }
        // Broken is a local change never synced; the backups listed for restore were written by
        // the earlier syncs.
        click(R.string.sync_restore)
        until { texts(compose).any { "kairos-backup-" in it } }
        // The first backup shown is opened, and its restore is confirmed through the literal label
        // Remplacer, not a string resource.
        node(texts(compose).first { "kairos-backup-" in it }).performClick()
        node("Remplacer").performClick()
        // Polls the database until the restore has brought the event back to Trip A.
        until { runBlocking { app.events.getEvent(id)?.name } == "Trip A" }
    }

    @Test
    fun aBackupThatNoDestinationWroteIsMadeAtTheNextSync() {
        fillNas("/kept", https = false)
        val id = io { app.events.createEvent(EventDraft("Hike", 1_900_000_000_000)) }
        syncNow(R.string.sync_state_ok)
        // The server may not write in its backup folder: the change is synced, its backup is not.
        val backups = File(server.data, "kept/backups").apply { setWritable(false, false) }
        io { app.events.updateEvent(id, EventDraft("Night hike", 1_900_000_000_000)) }
        syncNow(R.string.sync_state_ok)
        // The state is still OK and the sync file holds the change, though its backup could not be
        // written.
        assertTrue(File(server.data, "kept/kairos-sync.json").readText().contains("Night hike"))
        // Once it may, the next sync makes that backup, though nothing changed since.
        backups.setWritable(true, false)
        // Nothing changed since the previous sync, yet this one must still write the backup that
        // is missing.
        syncNow(R.string.sync_state_ok)
        // listFiles is not null here because the folder exists.
        assertTrue(backups.listFiles()!!.any { "Night hike" in it.readText() })
    }

    @Test
    fun aLocalFolderIsChosenSyncedWithASecondDatabaseAndRemoved() {
        // The system's part: its storage provider, and the picker's answer with the folder's grant.
        Robolectric.setupContentProvider(StorageDocumentsStub::class.java, StorageDocumentsStub.AUTHORITY)
        // The stub provider is registered under its authority; the assertions further down read
        // the files the app writes through this tree straight from this folder.
        val folder = File(Environment.getExternalStorageDirectory(), "Partage").apply { mkdirs() }
        val tree = DocumentsContract.buildTreeDocumentUri(StorageDocumentsStub.AUTHORITY, "primary:Partage")
        click(R.string.sync_folder_choose)
        // The click starts the system's folder picker; Robolectric records the intent instead of
        // showing anything.
        val ask = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, ask.action)
        val grant = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        scenario.onActivity {
            // The result carries read, write and persistable flags, so the app can take a
            // persistable grant on the tree.
            shadowOf(it).receiveResult(ask, Activity.RESULT_OK, Intent().setData(tree).addFlags(grant or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION))
        }
        waitFor("Partage")
        // single() fails unless exactly one grant is persisted, and it must be the chosen tree
        // with write access.
        assertTrue(app.contentResolver.persistedUriPermissions.single().run { uri == tree && isWritePermission })

        val id = io { app.events.createEvent(EventDraft("Picnic", 1_900_000_000_000)) }
        syncNow(R.string.sync_state_ok)
        assertTrue(File(folder, "kairos-sync.json").readText().contains("Picnic"))
        // After this first sync the folder holds exactly one backup, named with the kairos-backup-
        // prefix.
        assertTrue(File(folder, "backups").list()!!.single().startsWith("kairos-backup-"))
        val other = Device()
        // The other device adds its own event before syncing: it receives Picnic, and the app's
        // next sync brings back Concert.
        io { other.save("concert", "Concert", System.currentTimeMillis()); other.sync.sync("manual") }
        assertEquals("Picnic", io { other.name(id) })
        syncNow(R.string.sync_state_ok)
        assertEquals("Concert", io { app.events.getEvent("concert")?.name })

        click(R.string.sync_remove)
        waitFor(app.getString(R.string.sync_folder_choose))
        // Removal clears both the stored tree uri and every persisted grant.
        assertTrue(io { settings.current().safTreeUri }.isEmpty() && app.contentResolver.persistedUriPermissions.isEmpty())
    }

    @Test
    fun aSealedExportImportsOnlyWithItsPassphrase() {
        io { app.events.createEvent(EventDraft("Secret trip", 1_900_000_000_000)) }
        vm.setPassphrase("correct horse battery")
        // setPassphrase completes asynchronously, so the wait is on the stored encrypted
        // passphrase.
        until { runBlocking { settings.current().encryptedPassphrase }.isNotEmpty() }
        val file = File(app.filesDir, "export.json")
        // Null until the callback runs; it then holds whether the export succeeded.
        var exported: Boolean? = null
        vm.export(Uri.fromFile(file)) { exported = it }
        until { exported != null }
        // The sealed check is made on the bytes actually written to the file.
        assertTrue(exported!! && SealedFiles.isSealed(file.readBytes()))

        io { settings.setPassphrases("", "") } // as on a device that knows no passphrase
        // Runs one import that merges rather than replaces, with the given passphrase, and waits
        // for its report.
        fun import(passphrase: String?): ImportReport {
            var report: ImportReport? = null
            vm.import(Uri.fromFile(file), replace = false, passphrase) { report = it }
            until { report != null }
            return report!!
        }
        // With no passphrase known on the device, the sealed file asks for one instead of
        // importing.
        assertTrue(import(null).needsPassphrase)
        // A wrong passphrase still asks for one and is not reported ok.
        assertTrue(import("not the passphrase").run { needsPassphrase && !ok })
        assertTrue(import("correct horse battery").ok)
    }
}
