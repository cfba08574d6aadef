/*
 * Listens for system broadcasts about boot, clock or timezone changes, an app update, or a change
 * in exact-alarm permission, and asks the reminder scheduler to rebuild every reminder. It logs
 * which action triggered this. Any other action is ignored.
 */
package fr.quavivia.kairos.notify

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dagger.hilt.android.AndroidEntryPoint
import fr.quavivia.kairos.data.log.AppLogger
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope

@AndroidEntryPoint(BroadcastReceiver::class)
class RescheduleReceiver : Hilt_RescheduleReceiver() {

    @Inject lateinit var scheduler: ReminderScheduler
    @Inject lateinit var logger: AppLogger
    @Inject lateinit var scope: CoroutineScope

    override fun onReceive(context: Context, intent: Intent) {
        // The Hilt base class injects the fields in its onReceive.
        super.onReceive(context, intent)
        when (intent.action) {
            // Each of these actions leads to the same full reschedule.
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_TIMEZONE_CHANGED,
            Intent.ACTION_TIME_CHANGED,
            Intent.ACTION_MY_PACKAGE_REPLACED,
            AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED -> {
                // Logging and rescheduleAll are handed to runAsync with the injected scope rather
                // than run inline in onReceive.
                runAsync(scope) {
                    logger.info("Alarms", "Rescheduling after ${intent.action}")
                    scheduler.rescheduleAll()
                }
            }
            else -> Unit
        }
    }
}
