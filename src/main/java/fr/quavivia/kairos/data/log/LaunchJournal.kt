package fr.quavivia.kairos.data.log

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import dagger.hilt.android.qualifiers.ApplicationContext
import fr.quavivia.kairos.MainActivity
import fr.quavivia.kairos.R
import fr.quavivia.kairos.domain.LaunchTrace
import fr.quavivia.kairos.domain.LogTime
import fr.quavivia.kairos.launcher.LauncherIcons
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Records launch context in the log journal when the app opens. Always logged at
 * **INFO**.
 *
 * Two events (see [MainActivity] and [fr.quavivia.kairos.domain.LaunchTrace]):
 *  1. With which **icon** (the alias carried by the intent, or derived from its
 *     component) — labelled through [LauncherIcons] — or a generic line when no
 *     alias is found.
 *  2. On API 30+, how and when the process last ended (from `ActivityManager`
 *     process-exit info), deduplicated through a marker kept in SharedPreferences.
 *
 * Self-protected: any failure is swallowed so it can never affect the launch.
 */
@Singleton
class LaunchJournal @Inject constructor(
    @ApplicationContext private val context: Context,
    private val icons: LauncherIcons,
    private val logger: AppLogger,
) {
    private val prefs: SharedPreferences = context.getSharedPreferences("launch", Context.MODE_PRIVATE)

    /** Called with the opening intent. Best-effort. */
    fun onOpened(intent: Intent?) {
        // Failures from intent parsing, resources or ActivityManager are swallowed here and
        // nothing is returned to the caller.
        runCatching {
            // An alias sent explicitly in the intent takes precedence over one derived from the
            // launched component's class name.
            val alias = intent?.getStringExtra("ch.jalvodex.iconapp.ALIAS")
                ?: LaunchTrace.aliasOf(
                    intent?.component?.className, "fr.quavivia.kairos", MainActivity::class.java.name,
                )
            val line = if (alias != null) {
                context.getString(
                    R.string.app_log_opened_icon, icons.labelOf(alias), alias,
                )
            } else {
                context.getString(R.string.app_log_opened_other)
            }
            logger.info(TAG, line)
            lastExit()?.let { logger.info(TAG, it) }
        }
    }

    /** The most recent process exit, as a log line — or null if none is new/available. */
    private fun lastExit(): String? {
        // Process-exit history is only available from API 30 (R).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return null
        val am = context.getSystemService(ActivityManager::class.java) ?: return null
        // pid 0 requests every process of this package; maxNum 1 keeps only the most recent exit.
        val exit = am.getHistoricalProcessExitReasons(context.packageName, 0, 1).firstOrNull()
            ?: return null
        // Compared with the last written exit so the same exit is not logged again on every
        // launch.
        if (!LaunchTrace.isNew(exit.timestamp, prefs.getLong(KEY_LAST, 0L))) return null
        // Saved before formatting, so a failed string build still marks this exit as reported.
        prefs.edit().putLong(KEY_LAST, exit.timestamp).apply()
        return context.getString(
            R.string.app_log_last_exit,
            LaunchTrace.reasonName(exit.reason),
            LogTime.short(exit.timestamp),
            (exit.description ?: "").take(120),
        )
    }

    private companion object {
        const val TAG = "appli"
        const val KEY_LAST = "last_exit_written"
    }
}
