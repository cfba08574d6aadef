package fr.quavivia.kairos.notify

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope

/**
 * Receives the reminder alarm and delegates to [ReminderNotifier]. It never does
 * work itself — the heavy lifting happens in the notifier off a
 * [kotlinx.coroutines.CoroutineScope], with [goAsync] keeping the receiver alive.
 */
@AndroidEntryPoint(BroadcastReceiver::class)
class AlarmReceiver : Hilt_AlarmReceiver() {

    @Inject lateinit var notifier: ReminderNotifier
    @Inject lateinit var scope: CoroutineScope

    override fun onReceive(context: Context, intent: Intent) {
        // The Hilt base class injects the fields in its onReceive, so this must run before
        // notifier or scope is touched.
        super.onReceive(context, intent)
        // Other actions are ignored, and no async work is started for them.
        if (intent.action != ACTION_FIRE) return
        // A missing milestone id drops the alarm silently.
        val milestoneId = intent.getStringExtra(EXTRA_MILESTONE) ?: return
        runAsync(scope) { notifier.onAlarm(milestoneId) }
    }

    companion object {
        const val ACTION_FIRE = "fr.quavivia.kairos.action.REMINDER"
        const val EXTRA_MILESTONE = "milestoneId"
    }
}
