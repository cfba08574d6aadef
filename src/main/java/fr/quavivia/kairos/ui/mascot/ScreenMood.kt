/*
 * Builds the mood context for a screen from settings, a sync flag, a task flag and a timestamp
 * turned into local clock time.
 */
package fr.quavivia.kairos.ui.mascot

import fr.quavivia.kairos.data.settings.AppSettings
import fr.quavivia.kairos.data.settings.SyncState
import fr.quavivia.kairos.domain.MoodContext
import java.time.Instant
import java.time.ZoneId

/**
 * Contexte d'humeur de l'écran, construit à partir des réglages et de l'heure locale de [now].
 */
fun screenMoodContext(
    settings: AppSettings,
    syncing: Boolean,
    now: Long,
    dayWithTasksLeft: Boolean,
): MoodContext {
    // Uses the device's default zone; for example 14:05 local gives minuteOfDay 845, with seconds
    // dropped.
    val local = Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault())
    // A sync error counts only when sync is configured.
    return MoodContext(
        minuteOfDay = local.hour * 60 + local.minute,
        window = settings.notificationWindow,
        syncing = syncing,
        realSyncError = settings.isSyncConfigured && settings.syncStatus.state == SyncState.ERROR,
        calm = settings.calmMode,
        dayWithTasksLeft = dayWithTasksLeft,
    )
}
