/*
 * Wraps WorkManager so the app's background jobs are enqueued under fixed unique names, and
 * repeated calls replace or keep the existing job instead of stacking duplicates. One-shot jobs
 * use ExistingWorkPolicy, while the recurring daily and hourly jobs use KEEP, so an already
 * scheduled job keeps its timing. Jobs that need the network share one connected-network
 * constraint. The widget tick is suspend because it reads the notification window from settings.
 */
package fr.quavivia.kairos.work

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import dagger.hilt.android.qualifiers.ApplicationContext
import fr.quavivia.kairos.data.settings.SettingsRepository
import fr.quavivia.kairos.domain.WidgetSchedule
import java.time.Duration
import java.time.LocalDateTime
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Planification WorkManager. Idempotent (noms uniques).
 */
@Singleton
class WorkScheduler @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val settings: SettingsRepository,
) {
    /**
     * Fetched from the application context on each access rather than stored.
     */
    private val workManager get() = WorkManager.getInstance(context)

    private val networkConstraint = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    /** Planifie le prochain tick du widget, avec une marge après l'échéance. */
    suspend fun scheduleWidgetTick() {
        val now = LocalDateTime.now()
        val next = WidgetSchedule.next(now, settings.current().notificationWindow)
        // coerceAtLeast stops a negative delay when next is not after now; the margin is then the
        // whole delay. Example: next two minutes away gives 120000 + 30000 = 150000 ms.
        val delayMs = Duration.between(now, next).toMillis().coerceAtLeast(0L) + WIDGET_TICK_MARGIN_MS
        val req = OneTimeWorkRequestBuilder<WidgetTickWorker>()
            .setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
            .build()
        // REPLACE cancels any pending tick, so each call reschedules from the current time.
        workManager.enqueueUniqueWork(WIDGET_TICK, ExistingWorkPolicy.REPLACE, req)
    }

    /**
     * The reason is passed to SyncWorker as input data under the key "reason".
     */
    fun enqueueSync(reason: String, immediate: Boolean = false) {
        val req = OneTimeWorkRequestBuilder<SyncWorker>()
            .setConstraints(networkConstraint)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
            .setInputData(workDataOf("reason" to reason))
            .build()
        // KEEP by default lets a pending sync absorb new requests, and its first reason is kept.
        // With immediate = true, the pending one is cancelled.
        workManager.enqueueUniqueWork(
            SYNC_WORK,
            if (immediate) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP,
            req,
        )
    }

    /**
     * With KEEP, calling this again leaves existing jobs and their period untouched.
     */
    fun schedulePeriodic() {
        workManager.enqueueUniquePeriodicWork(
            PERIODIC_SYNC,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<SyncWorker>(1, TimeUnit.DAYS)
                .setConstraints(networkConstraint)
                .setInputData(workDataOf("reason" to "periodic"))
                .build(),
        )
        // Uses a different name from MAINTENANCE_NOW, so the one-shot run never replaces this
        // periodic job.
        workManager.enqueueUniquePeriodicWork(
            MAINTENANCE,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<MaintenanceWorker>(1, TimeUnit.DAYS).build(),
        )
    }

    /** Rotation quotidienne de l'icône à 3h30. */
    fun scheduleIconSwitch() {
        val now = LocalDateTime.now()
        var next = now.toLocalDate().atTime(3, 30)
        // At exactly 03:30 or later, the target moves to tomorrow. At 01:00 the delay is 150
        // minutes.
        if (!next.isAfter(now)) next = next.plusDays(1)
        // toMinutes truncates, so at 02:00:30 the delay is 89 minutes, about 30 s early. Because
        // of KEEP, this delay only matters the first time the job is enqueued.
        val delay = Duration.between(now, next).toMinutes()
        workManager.enqueueUniquePeriodicWork(
            ICON_SWITCH,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<IconSwitchWorker>(1, TimeUnit.DAYS)
                .setInitialDelay(delay, TimeUnit.MINUTES)
                .build(),
        )
    }

    /**
     * Runs hourly with no network constraint.
     */
    fun scheduleMoodIconCheck() {
        workManager.enqueueUniquePeriodicWork(
            MOOD_ICON,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<MoodIconWorker>(1, TimeUnit.HOURS).build(),
        )
    }

    fun scheduleUpdateCheck() {
        workManager.enqueueUniquePeriodicWork(
            UPDATE_CHECK,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<UpdateCheckWorker>(1, TimeUnit.HOURS)
                .setConstraints(networkConstraint)
                .build(),
        )
    }

    /**
     * KEEP makes repeated calls no-ops while a run is still pending.
     */
    fun runMaintenanceNow() {
        workManager.enqueueUniqueWork(
            MAINTENANCE_NOW,
            ExistingWorkPolicy.KEEP,
            OneTimeWorkRequestBuilder<MaintenanceWorker>().build(),
        )
    }

    /**
     * Each name identifies one unique job slot in WorkManager.
     */
    companion object {
        const val SYNC_WORK = "sync"
        const val PERIODIC_SYNC = "periodic-sync"
        const val MAINTENANCE = "maintenance"
        const val MAINTENANCE_NOW = "maintenance-now"
        const val ICON_SWITCH = "icon-switch"
        const val MOOD_ICON = "mood-icon"
        const val UPDATE_CHECK = "update-check"
        private const val WIDGET_TICK = "widget-tick"
        /**
         * Adds 30 s after the computed tick time.
         */
        private const val WIDGET_TICK_MARGIN_MS = 30_000L
    }
}
