package fr.quavivia.kairos.data.log

import android.util.Log
import fr.quavivia.kairos.data.db.LogDao
import fr.quavivia.kairos.data.db.LogEntryEntity
import fr.quavivia.kairos.data.settings.AppSettings
import fr.quavivia.kairos.data.settings.SettingsRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * A single log sink for the whole app. Each call writes to logcat (dev / adb) *and*
 * to the database through [LogDao], filtered by a severity threshold so only
 * messages at or below it are kept in the database.
 *
 * The threshold is [AppSettings.effectiveLogLevel], resolved against the current time.
 *
 * Levels:
 *  - ERROR   (1) — failures (`e`)
 *  - WARN    (2) — unexpected-but-recoverable problems (`w`)
 *  - INFO    (3) — important optional steps (`i`)
 *  - VERBOSE (4) — detailed developer traces (`d`)
 *
 * @param scope a coroutine scope for the DB writes, so logging never blocks the caller.
 */
@Singleton
class AppLogger @Inject constructor(
    private val logDao: LogDao,
    settingsRepository: SettingsRepository,
    private val scope: CoroutineScope,
) : Logger {

    /** Hot, always-updated view of the logging settings so the level check is free. */
    private val settings: StateFlow<AppSettings> = settingsRepository.settings
        .stateIn(scope, SharingStarted.Eagerly, AppSettings())

    /**
     * The database keeps text only, so a throwable is flattened into the message, e.g. "sync
     * failed (IOException: timeout)".
     */
    override fun error(tag: String, message: String, throwable: Throwable?) {
        // Logcat always receives the message under the single TAG, before and regardless of the
        // database threshold.
        Log.e(TAG, "$tag: $message", throwable)
        write(1, tag, message + (throwable?.let { " (${it::class.java.simpleName}: ${it.message})" } ?: ""))
    }

    override fun warn(tag: String, message: String) {
        Log.w(TAG, "$tag: $message")
        write(2, tag, message)
    }

    override fun info(tag: String, message: String) {
        Log.i(TAG, "$tag: $message")
        write(3, tag, message)
    }

    override fun verbose(tag: String, message: String) {
        Log.d(TAG, "$tag: $message")  // logcat already prepends a timestamp
        write(4, tag, message)
    }

    /**
     * level runs from 1 (ERROR) to 4 (VERBOSE); a lower number is more severe.
     */
    private fun write(level: Int, tag: String, message: String) {
        // Timestamp first so the effective level is resolved against "now".
        val now = System.currentTimeMillis()
        // Stored when level <= threshold: with an effective level of 2, error and warn are stored,
        // info and verbose are dropped.
        if (level > settings.value.effectiveLogLevel(now)) return // below threshold → not stored
        // Never let a logging failure propagate into the caller: the write runs in
        // the background and runCatching keeps a failed insert from escaping.
        scope.launch {
            runCatching {
                logDao.insert(
                    LogEntryEntity(
                        timestamp = now,
                        level = level,
                        tag = tag,
                        message = message,
                    ),
                )
            }
        }
    }

    private companion object {
        /**
         * One logcat tag for the whole app; the caller's tag is prefixed into each message
         * instead.
         */
        const val TAG = "Kairos"
    }
}
