/*
 * Routes notification-action broadcasts to ReminderNotifier. Every action needs a milestone id,
 * and Done also needs a task id; a missing extra makes the receiver return without doing anything.
 * Each notifier call runs in the injected scope through runAsync, which keeps the broadcast alive
 * until the call completes or fails.
 */
package fr.quavivia.kairos.notify

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope

/** Handles the "Done" and "Snooze" actions on a reminder notification. */
@AndroidEntryPoint(BroadcastReceiver::class)
class NotificationActionReceiver : Hilt_NotificationActionReceiver() {

    @Inject lateinit var notifier: ReminderNotifier
    @Inject lateinit var scope: CoroutineScope

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        val milestoneId = intent.getStringExtra(EXTRA_MILESTONE) ?: return
        // Any other action is ignored after the milestone check, so runAsync (and with it goAsync)
        // is never called for it.
        when (intent.action) {
            ACTION_DONE -> {
                val taskId = intent.getStringExtra(EXTRA_TASK) ?: return
                runAsync(scope) { notifier.onDone(milestoneId, taskId) }
            }
            ACTION_SNOOZE -> runAsync(scope) { notifier.onSnooze(milestoneId) }
        }
    }

    companion object {
        const val ACTION_DONE = "fr.quavivia.kairos.action.DONE"
        const val ACTION_SNOOZE = "fr.quavivia.kairos.action.SNOOZE"
        const val EXTRA_MILESTONE = "milestoneId"
        const val EXTRA_TASK = "taskId"
    }
}
