/*
 * Runs the NAS module wired into the Kairos app against a local WebDAV server, with Kairos' own
 * WebDAV and folder sync switched off before each test. useNas puts settings into the module's
 * store; sync() drives Kairos' SyncManager directly, and NasStatus exposes the resulting problem
 * and health. One test covers address refusal and fallback, the copy of a file left by Kairos' own
 * sync, dated backups, retention and restore. The other follows an unknown certificate from its
 * notification to approval in the UI.
 */
package fr.quavivia.kairos.data.sync.nas

import android.app.NotificationManager
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.work.WorkManager
import ch.quavivia.nassync.Nas
import ch.quavivia.nassync.R
import ch.quavivia.nassync.address.NasAddress
import ch.quavivia.nassync.backup.BackupInfo
import ch.quavivia.nassync.backup.BackupNames
import ch.quavivia.nassync.net.NasClient
import ch.quavivia.nassync.net.NasResult
import ch.quavivia.nassync.settings.Settings
import ch.quavivia.nassync.status.Health
import ch.quavivia.nassync.status.NasStatus
import ch.quavivia.nassync.status.Problem
import ch.quavivia.nassync.ui.loadBackupList
import ch.quavivia.nassync.ui.previewBackup
import ch.quavivia.nassync.ui.restoreBackup
import ch.quavivia.nassync.ui.saveBackup
import fr.quavivia.kairos.data.repo.EventDraft
import fr.quavivia.kairos.data.settings.SyncState
import fr.quavivia.kairos.data.settings.WebDavSettings
import fr.quavivia.kairos.data.sync.BundleCodec
import fr.quavivia.kairos.data.sync.KairosBundle
import fr.quavivia.kairos.data.sync.SyncManager
import fr.quavivia.kairos.data.sync.SyncReport
import fr.quavivia.kairos.data.sync.WebDavServer
import fr.quavivia.kairos.kairos
import fr.quavivia.kairos.launchApp
import fr.quavivia.kairos.texts
import fr.quavivia.kairos.until
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The NAS module as KairosApp starts it: Kairos' sync through its store, its backups, pins and notifications. */
@RunWith(RobolectricTestRunner::class)
class NasJoinTest {
    companion object {
        @get:ClassRule @JvmStatic
        val server = WebDavServer("nas")
    }

    @get:Rule val compose = createEmptyComposeRule()
    private val app = kairos()
    private val host get() = Nas.host

    /**
     * Clearing the WebDAV settings, tree URI and passphrases leaves the module as the only sync
     * path, and the last backup hash is reset so an earlier test's value does not carry over.
     */
    @Before
    fun kairosOwnSyncOff() = runBlocking {
        app.settings.setWebDav(WebDavSettings())
        app.settings.setSafTreeUri("")
        app.settings.setPassphrases("", "")
        app.settings.setAutoBackup(true)
        app.settings.setLastBackupHash("")
    }

    private fun useNas(host: String, https: Boolean, port: Int) {
        // Each call saves a whole new Settings, so any second address set earlier is dropped.
        Nas.store.save(Settings(a1 = NasAddress(false, host, https, true, port), folder = "Apps/Kairos", user = server.user))
        Nas.store.setPass(server.password)
        Nas.store.deviceName = "Pixel"
    }

    /** Kairos' SyncManager singleton, the one the host and SyncWorker hold. */
    private fun sync(): SyncReport = runBlocking {
        (host.javaClass.getDeclaredField("sync").apply { isAccessible = true }.get(host) as SyncManager).sync("test")
    }

    @Test
    fun moduleStoreSyncsKairosAndKeepsDatedBackups() = runBlocking {
        // Plain HTTP to a public host is refused before anything is sent.
        useNas("nas.example.com", false, server.httpPort)
        // The address is plain HTTP to a host that is not local, so the sync stops with
        // HTTP_REFUSED.
        sync()
        assertEquals(Problem.HTTP_REFUSED, NasStatus.problem.value)
        // A refused first address does not stop the client from trying the next one.
        Nas.store.save(Nas.store.settings().copy(a2 = NasAddress(false, "localhost", false, true, server.httpPort), a2On = true))
        // connect() returns Ok once a2 is enabled, even though a1 is still refused.
        assertEquals(NasResult.Ok, NasClient(Nas.store.nasConfig()).connect())

        // Kairos' own sync had left its file in the folder: the module's first sync keeps a copy of it, once.
        useNas("localhost", false, server.httpPort)
        // This client writes straight to the server, outside the module's sync, to lay out files
        // before it runs.
        val nas = NasClient(Nas.store.nasConfig()).apply { connect() }
        // A bundle in the Kairos format, placed where Kairos' own sync keeps its file, so the
        // module finds it on its first sync.
        val before = BundleCodec.encode(KairosBundle(exportedAt = 1, deviceId = "old", deviceName = "Tab")).decodeToString()
        nas.ensureDirs(listOf("Apps", "Kairos"))
        nas.put(listOf("Apps", "Kairos", "kairos-sync.json"), before)
        // Listed names are the files' own, plus signs and ampersands included.
        nas.ensureDirs(listOf("Apps", "Notes"))
        nas.put(listOf("Apps", "Notes", "a+b & c.txt"), "x")
        assertEquals(listOf("a+b & c.txt"), nas.list(listOf("Apps", "Notes")))
        // One event a day ahead gives the sync something to upload and the backup something to
        // restore.
        val id = app.events.createEvent(EventDraft("Trip to Lyon", System.currentTimeMillis() + 86_400_000L))
        assertEquals(SyncState.OK, sync().status.state)
        assertEquals(Health.OK, NasStatus.health.value)
        assertTrue(nas.getText(listOf("Apps", "Kairos", "kairos-sync.json"))!!.contains("Trip to Lyon"))
        val backups = nas.list(listOf("Apps", "Kairos", "backups")).sorted()
        // Sorted, the backups folder holds one dated kairos-backup file and the BEFORE_MODULE copy
        // of the earlier file.
        assertTrue(backups.size == 2 && backups[0].startsWith("kairos-backup-") && backups[1] == NasRemoteStore.BEFORE_MODULE)
        sync()
        // A second sync leaves that copy equal to the original bundle, so it is taken only once.
        assertEquals(before, nas.getText(listOf("Apps", "Kairos", "backups", NasRemoteStore.BEFORE_MODULE)))

        // Retention: another device's copies older than a year go, its recent one stays.
        val today = LocalDate.now()
        // Three backup names for device tab, dated 400, 401 and 3 days back; only the 3-day one is
        // within a year.
        val old = listOf(400L, 401L, 3L).map { BackupNames.name(today.minusDays(it).atTime(9, 0), "tab", "json") }
        old.forEach { nas.ensureDirs(listOf("Apps", "Kairos", "_Backups")); nas.put(listOf("Apps", "Kairos", "_Backups", it), "{}") }
        var asked = -1
        // saveBackup reports 0 through its callback; the list then holds two entries, the 3-day
        // copy and this device's new backup, so both copies older than a year were removed.
        saveBackup(host, Nas.store) { asked = it }
        assertEquals(0, asked)
        var list: List<BackupInfo> = emptyList()
        loadBackupList { list = it.orEmpty() }
        assertEquals(2, list.size)
        assertTrue(old[2] in list.map { it.name })
        val mine = list.single { it.name != old[2] }
        var preview: List<String> = emptyList()
        previewBackup(mine, host) { preview = it!!.second }
        assertTrue(preview.first().startsWith("1 "))

        // After the event is deleted, restoring the backup returns null and clears the event's
        // deletedAt.
        app.events.deleteEvent(id)
        assertNull(restoreBackup(host, Nas.store, mine))
        assertNull(app.events.getEvent(id)!!.deletedAt)
        // The restore leaves an entry flagged beforeRestore in the list.
        loadBackupList { list = it.orEmpty() }
        assertTrue(list.any { it.beforeRestore })
    }

    @Test
    fun unknownCertificateIsNotifiedAndApprovedOnTheSyncScreen() {
        useNas("localhost", true, server.httpsPort)
        sync()
        assertEquals(Problem.CERT, NasStatus.problem.value)
        // Robolectric's NotificationManager shadow keeps posted notifications; exactly one is
        // expected on the module's alert channel.
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single { it.channelId == "nassync_alerts" }
        assertEquals(app.getString(R.string.ns_n_cert_unknown), n.extras.getString("android.text"))

        // Its tap opens Kairos on the sync screen, where the NAS card's test shows the certificate to approve.
        val tap = shadowOf(n.contentIntent).savedIntent
        // The content intent's saved Intent is read from its shadow and its extras go into the
        // launch, so the app starts as a tap would start it.
        launchApp(compose) { it.putExtras(tap) }.use {
            compose.until { "Synchronisation" in texts(compose) }
            val list = compose.onNode(hasScrollToNodeAction())
            val url = Nas.store.settings().a1.url()
            list.performScrollToNode(hasText(url))
            compose.onNodeWithText(url).performClick()
            list.performScrollToNode(hasText(app.getString(R.string.ns_save_test)))
            // Running the test on the HTTPS address shows the certificate, and approving it adds
            // it to the module's pins.
            compose.onNodeWithText(app.getString(R.string.ns_save_test)).performClick()
            compose.until { app.getString(R.string.ns_cert_approve) in texts(compose) }
            list.performScrollToNode(hasText(app.getString(R.string.ns_cert_approve)))
            compose.onNodeWithText(app.getString(R.string.ns_cert_approve)).performClick()
            assertTrue(Nas.store.settings().pins.isNotEmpty())

            list.performScrollToNode(hasText(app.getString(R.string.ns_sync_now)))
            compose.onNodeWithText(app.getString(R.string.ns_sync_now)).performClick()
            // Sync now only enqueues unique work named sync; the direct sync afterwards is what
            // shows that the pinned certificate brings health to OK.
            assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("sync").get().isNotEmpty())
            sync()
            assertEquals(Health.OK, NasStatus.health.value)
        }
    }
}
