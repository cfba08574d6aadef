/*
 * Decides whether to post an update notification for a release, and posts it when allowed.
 * `notify` passes stored settings, the wall clock and the local minute of day to
 * `UpdateRules.notifyDecision`, and returns early unless the answer is NOTIFY. A tap on the
 * notification opens MainActivity with the show-update action.
 */
package fr.quavivia.kairos.data.update

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import dagger.hilt.android.qualifiers.ApplicationContext

import fr.quavivia.kairos.MainActivity
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.log.AppLogger
import fr.quavivia.kairos.data.settings.SettingsRepository
import fr.quavivia.kairos.domain.update.NotifyDecision
import fr.quavivia.kairos.domain.update.Release
import fr.quavivia.kairos.domain.update.UpdateRules

import java.time.LocalTime

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The update notification, gated by [UpdateRules.notifyDecision]. On a refusal (notifications
 * disabled) the lot is not marked as notified, so it is retried — cause logged.
 */
@Singleton
class UpdateNotifier @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settings: SettingsRepository,
    private val logger: AppLogger,
) {
    /**
     * Returns the rules' decision unchanged, even when posting fails, except when no
     * NotificationManager exists.
     */
    suspend fun notify(release: Release, appOpen: Boolean): NotifyDecision {
        // Minute of day is worked out from local time, so 14:05 gives 14*60+5 = 845.
        val now = LocalTime.now()
        val decision = UpdateRules.notifyDecision(
            lot = release.lot,
            notifiedFor = settings.updateNotifiedFor(),
            windowShownFor = settings.updateWindowShownFor(),
            windowShownAt = settings.updateWindowShownAt(),
            now = System.currentTimeMillis(),
            minuteOfDay = now.hour * 60 + now.minute,
            window = settings.current().notificationWindow,
            appOpen = appOpen,
        )
        if (decision != NotifyDecision.NOTIFY) return decision

        // Without a NotificationManager the result is APP_OPEN rather than NOTIFY, and the lot is
        // not recorded.
        val manager = ContextCompat.getSystemService(context, NotificationManager::class.java)
            ?: return NotifyDecision.APP_OPEN
        // Tapping it opens the app on the update screen.
        val contentIntent = PendingIntent.getActivity(
            context,
            REQUEST,
            MainActivity.actionIntent(context, "fr.quavivia.kairos.action.SHOW_UPDATE"),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val text = context.getString(
            // Beta releases get their own wording.
            if (release.beta) R.string.update_notif_text_beta else R.string.update_notif_text,
            release.lot,
        )
        // Goes to the "updates" channel, and BigTextStyle shows the full text when expanded.
        val notification = NotificationCompat.Builder(context, "updates")
            .setSmallIcon(R.drawable.ic_stat_kairos)
            .setContentTitle(context.getString(R.string.update_notif_title))
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build()
        try {
            manager.notify(NOTIFICATION_ID, notification)
            // Recorded only after a successful post, because a SecurityException from notify skips
            // this line.
            settings.setUpdateNotifiedFor(release.lot)
        } catch (e: SecurityException) {
            logger.verbose("Update", "Notifications refused: no update notification")
        }
        return decision
    }

    private companion object {
        /**
         * A fixed ID makes each new update notification replace the previous one instead of
         * stacking.
         */
        const val NOTIFICATION_ID = 8008
        /**
         * A fixed request code lets FLAG_UPDATE_CURRENT refresh the same PendingIntent on each
         * post.
         */
        const val REQUEST = 8008
    }
}
