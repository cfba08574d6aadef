package fr.quavivia.kairos.work

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import fr.quavivia.kairos.data.db.ChangeLogDao
import fr.quavivia.kairos.data.db.LogDao
import fr.quavivia.kairos.data.log.AppLogger
import fr.quavivia.kairos.data.repo.ChangeTracker
import fr.quavivia.kairos.data.repo.EventRepository
import fr.quavivia.kairos.data.repo.TemplateRepository
import fr.quavivia.kairos.data.settings.SettingsRepository
import fr.quavivia.kairos.notify.ReminderScheduler
import fr.quavivia.kairos.widget.KairosWidget

/**
 * The periodic maintenance sweep.
 *
 * In order, it:
 * 1. **Archives** past events.
 * 2. **Purges** expired soft-deletes of events and templates.
 * 3. **Trims** old log entries and the change history.
 * 4. **Resets** a timed log level whose window has ended.
 * 5. **Reconciles** reminder alarms against the DB and refreshes the widget.
 */
@HiltWorker
class MaintenanceWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val events: EventRepository,
    private val templates: TemplateRepository,
    private val logDao: LogDao,
    private val changeLogDao: ChangeLogDao,
    private val scheduler: ReminderScheduler,
    private val settings: SettingsRepository,
    private val logger: AppLogger,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // One timestamp serves every step, so all cutoffs and the log-level check judge the same
        // instant.
        val now = System.currentTimeMillis()
        try {
            // Any throw skips every later step, alarm reconciliation included, until the next run.
            val archived = events.archivePastEvents(now)
            if (archived > 0) logger.info(TAG, "$archived event(s) archived")

            events.purgeTrash(now)
            // Template soft-deletes expire after 90 days.
            templates.purgeTrash(now - EventRepository.TRASH_RETENTION_MS)

            // Entries older than 30 days are discarded.
            logDao.purgeBefore(now - LOG_RETENTION_MS)
            // History is high-volume during active editing: keep it bounded.
            changeLogDao.trim(ChangeTracker.HISTORY_SIZE)

            // A timed log level whose end has passed must not linger: fall back to level 2.
            val current = settings.current()
            // Only a stored level above 2 is reset, once its effective level at now is already 2.
            if (current.logLevel > 2 && current.effectiveLogLevel(now) == 2) {
                settings.setLogLevel(2)
            }

            // The backstop: re-derive every alarm from the DB, idempotently.
            scheduler.rescheduleAll()
            KairosWidget.refresh(applicationContext)
        } catch (t: Throwable) {
            // A failed maintenance sweep is only logged; the worker still reports success.
            logger.error(TAG, "Maintenance failed", t)
        }
        // A successful result is never retried, so a failed sweep waits for the next scheduled
        // run.
        return Result.success()
    }

    private companion object {
        const val TAG = "Maintenance"
        /**
         * The L matters: 30 days is 2,592,000,000 ms, beyond Int's maximum of 2,147,483,647.
         */
        const val LOG_RETENTION_MS = 30L * 24 * 60 * 60 * 1000
    }
}
