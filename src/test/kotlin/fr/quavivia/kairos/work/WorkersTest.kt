/*
 * Checks the unique work the app has enqueued once Robolectric starts it, and what each worker
 * does when built by the app's own WorkerFactory and run once. run builds WorkerParameters by hand
 * around a single-thread pool and blocks until startWork completes; awaited polls WorkManager for
 * up to 15 seconds for work enqueued asynchronously. A class-wide WebDAV server serves the sync
 * tests, and after each test reset puts back the mood icon, the WebDAV settings and the
 * notification window.
 */
package fr.quavivia.kairos.work

import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import ch.quavivia.nassync.Nas
import ch.quavivia.nassync.settings.Settings
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.repo.EventDraft
import fr.quavivia.kairos.data.settings.SecretStore
import fr.quavivia.kairos.data.settings.SyncState
import fr.quavivia.kairos.data.settings.WebDavSettings
import fr.quavivia.kairos.data.sync.WebDavServer
import fr.quavivia.kairos.domain.LauncherChoice
import fr.quavivia.kairos.domain.NotificationWindow
import fr.quavivia.kairos.kairos
import fr.quavivia.kairos.launcher.LauncherIcons
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.UpdateStub

/** The work KairosApp asks WorkManager for, and each worker built by the app's Hilt factory. */
@RunWith(RobolectricTestRunner::class)
class WorkersTest {
    companion object {
        @get:ClassRule @JvmStatic
        val server = WebDavServer("workers")
    }

    private val app = kairos()
    private val work = WorkManager.getInstance(app)

    /**
     * Builds [W] with the factory of the app's WorkManager configuration (Hilt's) and runs it, as
     * work-testing's TestListenableWorkerBuilder does (its 2.9.1 does not run on work-runtime 2.10).
     */
    private inline fun <reified W : ListenableWorker> run(vararg input: Pair<String, Any?>): ListenableWorker.Result {
        // A fresh single-thread executor serves both as the worker's background executor and as
        // its task executor.
        val pool = Executors.newSingleThreadExecutor()
        val factory = app.workManagerConfiguration.workerFactory
        // Run attempt and generation are 0; the progress and foreground updaters throw, so a
        // worker that calls either fails the test.
        val params = WorkerParameters(UUID.randomUUID(), workDataOf(*input), emptyList(), WorkerParameters.RuntimeExtras(),
            0, 0, pool, Dispatchers.Default, WorkManagerTaskExecutor(pool), factory,
            { _, _, _ -> error("no progress") }, { _, _, _ -> error("no foreground") })
        // createWorker can return null; !! turns that into a failure, and get() blocks until the
        // worker's future completes.
        return factory.createWorker(app, W::class.java.name, params)!!.startWork().get()
    }

    private fun infos(name: String) = work.getWorkInfosForUniqueWork(name).get()

    /** The work of [name], once [until] holds (the app enqueues some of it asynchronously). */
    private fun awaited(name: String, until: (List<WorkInfo>) -> Boolean = { it.isNotEmpty() }): List<WorkInfo> {
        // A 15 s budget polled every 50 ms; once it runs out, the current infos are returned and
        // the caller's assertion decides.
        val end = System.currentTimeMillis() + 15_000
        while (!until(infos(name)) && System.currentTimeMillis() < end) Thread.sleep(50)
        return infos(name)
    }

    @After fun reset() = runBlocking {
        app.settings.setMoodIcon(false)
        app.settings.setWebDav(WebDavSettings())
        app.settings.setNotificationWindow(NotificationWindow.DEFAULT_START, NotificationWindow.DEFAULT_END)
    }

    @Test
    fun theAppEnqueuesItsWork() {
        listOf("periodic-sync", "maintenance", "maintenance-now", "icon-switch", "mood-icon", "update-check").forEach {
            assertTrue(it, infos(it).isNotEmpty())
        }
        // widget-tick is awaited because it may be enqueued after the others.
        assertTrue(awaited("widget-tick").any { it.state == WorkInfo.State.ENQUEUED })
    }

    @Test
    fun maintenanceArchivesPastEvents() = runBlocking {
        // Dated three days ago (3 × 86 400 000 ms) and given no milestones.
        val id = app.events.createEvent(EventDraft("Old", System.currentTimeMillis() - 3 * 86_400_000L), emptyList())
        assertEquals(ListenableWorker.Result.success(), run<MaintenanceWorker>())
        assertTrue(app.events.getEvent(id)!!.archived)
    }

    @Test
    fun iconWorkersSwitchTheLauncherIcon() = runBlocking {
        app.settings.setEasterEggs(false)
        app.settings.setMoodIcon(true)
        // 0 puts the last icon change far in the past, so a recent change cannot hold the worker
        // back.
        app.settings.setMoodIconChangedAt(0)
        run<MoodIconWorker>()
        assertTrue(LauncherChoice.isMoodAlias(app.launcherIcons.currentAlias()))
        app.settings.setMoodIcon(false)
        app.settings.setMoodIconChangedAt(0) // past the 60 s guard
        run<IconSwitchWorker>()
        assertEquals(LauncherIcons.BASE_ALIAS, app.launcherIcons.currentAlias())
    }

    @Test
    fun syncWorkerSyncsWithTheNas() = runBlocking {
        // Kairos' own WebDAV settings, not a NAS module set up from another test's leftovers at app start.
        Nas.store.save(Settings(useNas = false))
        // The password is stored encrypted, as the settings hold it, by a new SecretStore.
        app.settings.setWebDav(server.settings("/workers").copy(encryptedPassword = SecretStore().encrypt(server.password)))
        assertEquals(ListenableWorker.Result.success(), run<SyncWorker>(SyncWorker.KEY_REASON to "test"))
        assertEquals(SyncState.OK, app.settings.current().syncStatus.state)
    }

    @Test
    fun aNetworkChangeEnqueuesASync() = runBlocking {
        app.settings.setWebDav(server.settings("/workers").copy(encryptedPassword = SecretStore().encrypt(server.password)))
        // Ids taken before the callbacks fire, so only a sync enqueued afterwards counts.
        val before = infos("sync").map { it.id }
        val callbacks = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks
        listOf(NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR).forEach { transport ->
            val caps = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) }
            // Every registered network callback hears of a Wi-Fi network, then a cellular one,
            // both with network id 1.
            callbacks.forEach { it.onCapabilitiesChanged(ShadowNetwork.newInstance(1), caps) }
        }
        assertTrue(awaited("sync") { all -> all.any { it.id !in before } }.any { it.id !in before })
    }

    @Test
    fun updateWorkerNotifiesANewLot() = runBlocking {
        val stub = UpdateStub().apply { start() }
        val zone = TimeZone.getDefault()
        try {
            // Local noon, inside the hours when an update may notify.
            TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).hour)))
            app.settings.setOnboardingDone(true)
            app.settings.setUpdateNotifiedFor("")
            // Minute 0 to minute 1439 covers the whole day.
            app.settings.setNotificationWindow(0, 24 * 60 - 1)
            assertEquals(ListenableWorker.Result.success(), run<UpdateCheckWorker>())
            val n = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
            assertEquals(app.getString(R.string.update_notif_title), shadowOf(n).contentTitle)
            // The notified lot is stored, and the next check compares against it.
            assertEquals("23", app.settings.updateNotifiedFor())
            // Once: the next hourly check finds the same lot and stays quiet.
            app.getSystemService(NotificationManager::class.java)!!.cancelAll()
            assertEquals(ListenableWorker.Result.success(), run<UpdateCheckWorker>())
            assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
        } finally {
            TimeZone.setDefault(zone)
            stub.stop()
        }
    }

    @Test
    fun widgetTickChainsTheNextTick() {
        // single(): exactly one tick exists before the run.
        val before = awaited("widget-tick").single().id
        assertEquals(ListenableWorker.Result.success(), run<WidgetTickWorker>())
        // The run enqueues a new tick whose id differs from the one before.
        val after = infos("widget-tick").single { it.state == WorkInfo.State.ENQUEUED }.id
        assertNotEquals(before, after)
    }
}
