package fr.quavivia.kairos

import android.app.Application

import androidx.hilt.work.HiltWorkerFactory
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration

import ch.quavivia.nassync.Nas

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.android.HiltAndroidApp
import dagger.hilt.components.SingletonComponent

import fr.quavivia.kairos.data.log.AppLogger
import fr.quavivia.kairos.data.repo.ChangeTracker
import fr.quavivia.kairos.data.repo.DataChange
import fr.quavivia.kairos.data.repo.EventRepository
import fr.quavivia.kairos.data.repo.TemplateRepository
import fr.quavivia.kairos.data.settings.SettingsRepository
import fr.quavivia.kairos.data.site.Site
import fr.quavivia.kairos.data.sync.nas.KairosMigration
import fr.quavivia.kairos.data.sync.nas.KairosNasHost
import fr.quavivia.kairos.launcher.LauncherIcons
import fr.quavivia.kairos.notify.NotificationChannels
import fr.quavivia.kairos.notify.ReminderScheduler
import fr.quavivia.kairos.widget.KairosWidget
import fr.quavivia.kairos.work.NetworkMonitor
import fr.quavivia.kairos.work.SyncWorker
import fr.quavivia.kairos.work.WorkScheduler

import java.util.concurrent.atomic.AtomicBoolean

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

@HiltAndroidApp(Application::class)
class KairosApp : Hilt_KairosApp(), Configuration.Provider {

    @Inject lateinit var workerFactory: HiltWorkerFactory
    @Inject lateinit var scheduler: ReminderScheduler
    @Inject lateinit var work: WorkScheduler
    @Inject lateinit var events: EventRepository
    @Inject lateinit var launcherIcons: LauncherIcons
    @Inject lateinit var templates: TemplateRepository
    @Inject lateinit var settings: SettingsRepository
    @Inject lateinit var logger: AppLogger
    @Inject lateinit var networkMonitor: NetworkMonitor
    @Inject lateinit var tracker: ChangeTracker
    @Inject lateinit var appScope: CoroutineScope

    /**
     * Read by WorkManager when it initializes. Workers are built through the Hilt factory, which
     * is only set once field injection has run.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

    override fun onCreate() {
        // Hilt injects the fields here, so every step below needs this call to come first.
        super.onCreate()
        NotificationChannels.create(this)
        if (Site.test) logger.info("Site", "Test device: the site is replaced by a fake address, nothing is sent")
        // The NAS module, started once; on its first run it takes over Kairos' WebDAV settings.
        val nasHost = EntryPointAccessors.fromApplication(this, NasEntryPoint::class.java).nasHost()
        Nas.install(this, nasHost, SyncWorker::class.java) {
            val s = runBlocking { settings.current() }
            KairosMigration.run(
                KairosMigration.Old(
                    s.webDav.address, s.webDav.useHttps, s.webDav.username, s.webDav.encryptedPassword,
                    s.webDav.folder, s.webDav.pinnedCertSha256, s.autoBackup, s.deviceName, s.safTreeUri,
                    s.encryptedPassphrase, s.notificationWindow.startMinutes, s.notificationWindow.endMinutes,
                ),
            )
        }

        // Seed the default categories/templates on first launch, then rebuild the
        // reminders and the widget. Runs in parallel with the change observer below.
        appScope.launch {
            // Seeding runs before rescheduling, so reminders and the widget are built from the
            // seeded data.
            seedFirstLaunch()
            scheduler.rescheduleAll()
            KairosWidget.refresh(this@KairosApp)
            work.scheduleWidgetTick()
        }

        // Reconcile reminders and widgets whenever events, settings or sync state
        // change, debounced so a burst of changes collapses into a single pass.
        appScope.launch {
            val settingsPending = AtomicBoolean(false)
            tracker.changes
                .filter { it == DataChange.EVENTS || it == DataChange.SETTINGS || it == DataChange.SYNC }
                .onEach { if (it == DataChange.SETTINGS) settingsPending.set(true) }
                .debounce(800)
                .collect {
                    runCatching { scheduler.rescheduleAll() }
                    KairosWidget.refresh(this@KairosApp)
                    // The widget tick is re-enqueued only when the burst included a SETTINGS change.
                    if (settingsPending.getAndSet(false)) work.scheduleWidgetTick()
                }
        }
        work.schedulePeriodic()
        work.scheduleIconSwitch()
        work.scheduleMoodIconCheck()
        work.scheduleUpdateCheck()
        // Publish the launcher shortcuts.
        launcherIcons.publishShortcuts()
        // Run maintenance as soon as the app starts.
        work.runMaintenanceNow()
        networkMonitor.start()

        // When the app leaves the foreground, back up unsynced data if auto backup is on.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStop(owner: LifecycleOwner) {
                // settings reads are suspending, so they run in appScope rather than in the
                // callback.
                appScope.launch {
                    val s = settings.current()
                    if (!s.autoBackup || !s.isSyncConfigured) return@launch
                    // A sync is enqueued only when there is unsynced data.
                    if (settings.isDataDirty()) work.enqueueSync("background")
                }
            }
        })
    }

    private suspend fun seedFirstLaunch() {
        events.seedCategoriesIfEmpty(
            listOf(
                getString(R.string.category_default_personal) to 0xFF9B8AE0,
                getString(R.string.category_default_travel) to 0xFF7AB8F5,
                getString(R.string.category_default_outing) to 0xFFFFB894,
                getString(R.string.category_default_family) to 0xFFFF86B4,
                getString(R.string.category_default_sport) to 0xFF8EE04E,
                getString(R.string.category_default_work) to 0xFF8A8F98,
            ),
        )
        templates.seedDefaultsIfEmpty()
    }
}

/** The NAS host from the Hilt graph: KairosApp's committed injector sets only its own fields. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface NasEntryPoint {
    fun nasHost(): KairosNasHost
}
