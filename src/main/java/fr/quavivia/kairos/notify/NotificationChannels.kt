/*
 * Declares the app's notification channel ids and registers the channels with the system. forStyle
 * maps the user's reminder style onto one of the three reminder channels. create builds all five
 * channels and registers them in a single batch call, and does nothing if NotificationManager is
 * unavailable.
 */
package fr.quavivia.kairos.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

import androidx.core.content.ContextCompat

import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.settings.NotificationStyle

/**
 * Notification channels. One per reminder style — a channel's sound/vibration are
 * fixed, so the user's chosen [NotificationStyle] is implemented by posting into the
 * matching channel (see [forStyle]).
 */
object NotificationChannels {
    const val REMINDERS_SOUND = "reminders_sound"
    const val REMINDERS_VIBRATE = "reminders_vibrate"
    const val REMINDERS_SILENT = "reminders_silent"
    const val SYNC = "sync"
    const val UPDATES = "updates"

    /**
     * The when is an exhaustive expression over NotificationStyle, so adding a new style will not
     * compile until it is mapped to a channel here.
     */
    fun forStyle(style: NotificationStyle): String = when (style) {
        NotificationStyle.SOUND_VIBRATE -> REMINDERS_SOUND
        NotificationStyle.VIBRATE -> REMINDERS_VIBRATE
        NotificationStyle.SILENT -> REMINDERS_SILENT
    }

    fun create(context: Context) {
        val mgr = ContextCompat.getSystemService(context, NotificationManager::class.java) ?: return
        val channels = listOf(
            NotificationChannel(REMINDERS_SOUND,
                context.getString(R.string.channel_sound), NotificationManager.IMPORTANCE_HIGH).apply {
                description = context.getString(R.string.channel_sound_desc)
                enableVibration(true)
            },
            NotificationChannel(REMINDERS_VIBRATE,
                context.getString(R.string.channel_vibrate), NotificationManager.IMPORTANCE_HIGH).apply {
                description = context.getString(R.string.channel_vibrate_desc)
                // Clearing the sound leaves this channel with vibration only, while it keeps the
                // same high importance as the sound channel.
                setSound(null, null)
                enableVibration(true)
                // Off and on durations in milliseconds: start at once, buzz for 250, pause for
                // 150, then buzz for 250 again.
                vibrationPattern = longArrayOf(0, 250, 150, 250)
            },
            NotificationChannel(REMINDERS_SILENT,
                context.getString(R.string.channel_silent), NotificationManager.IMPORTANCE_LOW).apply {
                description = context.getString(R.string.channel_silent_desc)
                setSound(null, null)
                enableVibration(false)
            },
            NotificationChannel(SYNC,
                context.getString(R.string.channel_sync), NotificationManager.IMPORTANCE_LOW).apply {
                description = context.getString(R.string.channel_sync_desc)
            },
            NotificationChannel(UPDATES,
                context.getString(R.string.channel_updates), NotificationManager.IMPORTANCE_DEFAULT).apply {
                description = context.getString(R.string.channel_updates_desc)
            },
        )
        // Registering ids that already exist does not reset the user's changes to those channels,
        // so calling create again is harmless. Changing a channel's sound or vibration here does
        // not reach a channel that was already created.
        mgr.createNotificationChannels(channels)
    }
}
