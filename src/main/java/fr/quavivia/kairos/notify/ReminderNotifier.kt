/*
 * Turns a milestone's reminder alarm into a posted Android notification, or into a silent
 * postponement or end of the reminder cycle, based on live state read back from the repository.
 * Each entry point (onAlarm, onDone, onSnooze) first rebuilds a Content snapshot through
 * content(). It then decides what to show, writes the ReminderStateEntity record through the DAO
 * and asks the scheduler for the next wake-up. post and showAllDone build the visible
 * notifications under one id per milestone, so a newer one replaces the older. Their actions are
 * broadcasts to NotificationActionReceiver that carry the milestone id and task id back to onDone
 * and onSnooze.
 */
package fr.quavivia.kairos.notify

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.ArrayRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import fr.quavivia.kairos.MainActivity
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.db.EventEntity
import fr.quavivia.kairos.data.db.MilestoneEntity
import fr.quavivia.kairos.data.db.Priority
import fr.quavivia.kairos.data.db.ReminderStateDao
import fr.quavivia.kairos.data.db.ReminderStateEntity
import fr.quavivia.kairos.data.db.TaskEntity
import fr.quavivia.kairos.data.log.AppLogger
import fr.quavivia.kairos.data.repo.EventRepository
import fr.quavivia.kairos.data.settings.AppSettings
import fr.quavivia.kairos.data.settings.SettingsRepository
import fr.quavivia.kairos.domain.EventOverview
import fr.quavivia.kairos.domain.Impatience
import fr.quavivia.kairos.domain.MilestonePlan
import fr.quavivia.kairos.domain.Mood
import fr.quavivia.kairos.domain.MoodCalculator
import fr.quavivia.kairos.domain.ReminderPlanner
import fr.quavivia.kairos.domain.Season
import fr.quavivia.kairos.domain.SeasonCalendar
import fr.quavivia.kairos.ui.mascot.MascotBitmap
import fr.quavivia.kairos.ui.util.Formats
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.random.Random

/**
 * Builds and posts the notification of a reminder.
 *
 * The body is drawn from a pool that depends on the mood (serene, impatient, panicked,
 * disappointed, in party mode…) and on the state of the event. One notification per milestone:
 * a new one replaces the old one.
 *
 * Interaction without opening the app: check a task (an action on the notification) or postpone.
 */
@Singleton
class ReminderNotifier @Inject constructor(
    @ApplicationContext private val context: Context,
    private val events: EventRepository,
    private val reminderStateDao: ReminderStateDao,
    private val settingsRepository: SettingsRepository,
    private val scheduler: ReminderScheduler,
    private val logger: AppLogger,
) {
    companion object {
        private const val TAG = "Reminders"

        /** Notifications are compact: the remainder is "+N more". */
        private const val MAX_LINES = 6

        /**
         * Grace period past its moment within which a reminder is still shown. Beyond it, the
         * cycle resumes silently.
         */
        private const val LATE_GRACE_MS = 10 * 60 * 1000L

        /** Large icon size (px): the mascot is drawn there. */
        private const val LARGE_ICON_PX = 192

        /**
         * A given milestone id always gives the same Int, so posting again replaces the
         * notification already shown and cancel() removes it; post, showAllDone and cancel all use
         * this id.
         */
        fun notificationId(milestoneId: String): Int = milestoneId.hashCode()

        /**
         * Default text pool for each mood; several moods share the serene pool, and
         * message(Content) can override this choice for the Sunday alert or for late tasks.
         */
        @ArrayRes
        fun notificationMessages(mood: Mood): Int = when (mood) {
            Mood.SERENE -> R.array.notif_serene
            Mood.WORK -> R.array.notif_serene
            Mood.WORRY, Mood.CALM, Mood.POUT -> R.array.notif_serene
            Mood.IMPATIENT -> R.array.notif_impatient
            Mood.FURIOUS -> R.array.notif_furious
            Mood.SLEEPY, Mood.NIGHT -> R.array.notif_sleepy
            Mood.PANICKED, Mood.MELT -> R.array.notif_panicked
            Mood.PARTY -> R.array.notif_party
            Mood.WINK -> R.array.notif_wink
            Mood.DISAPPOINTED -> R.array.notif_disappointed
        }
    }

    /**
     * Snapshot built by content() and read by post and message; late holds task ids so post can
     * test membership, and hasTasks tells an empty slot apart from a slot whose tasks are all
     * done.
     */
    private data class Content(
        val event: EventEntity,
        val milestone: MilestoneEntity,
        val remaining: List<TaskEntity>,
        val late: Set<String>,
        val hasTasks: Boolean,
        val mood: Mood,
        val plan: MilestonePlan,
        val impatience: Int,
        val lateRemindersToday: Int,
        val sundayAlert: Boolean,
    )

    /**
     * Builds, from the live state, what would be notified for this milestone. Null if the event
     * or the milestone has disappeared or was archived.
     */
    private suspend fun content(milestoneId: String, now: Long, settings: AppSettings): Content? {
        /**
         * Each lookup below returns null early, so callers treat a missing or deleted milestone,
         * or a missing, deleted or archived event, the same way.
         */
        val milestone = events.getMilestone(milestoneId) ?: return null
        if (milestone.deletedAt != null) return null
        val event = events.getEvent(milestone.eventId) ?: return null
        if (event.deletedAt != null || event.archived) return null

        val overviewConfig = EventOverview.config(settings)
        val allMilestones = events.getMilestones(event.id)
        val allTasks = events.getTasks(event.id)
        /**
         * The slots are computed for a time 10 minutes before now (LATE_GRACE_MS), so the lookup
         * is made as of the start of the grace period; if no slot matches this milestone, nothing
         * is notified.
         */
        val slot = EventOverview.slots(event, allMilestones, allTasks, overviewConfig, now - LATE_GRACE_MS)
            .firstOrNull { it.milestone.id == milestoneId }
            ?: return null

        val progress = EventOverview.progress(event, allMilestones, allTasks, overviewConfig)
        /**
         * Null when the event has no tasks; MoodCalculator receives it as the time of the last
         * progress.
         */
        val lastProgressAt = allTasks.maxOfOrNull { it.updatedAt }
        val plan = EventOverview.plan(event, milestone, overviewConfig, settings.notificationWindow)
        val record = reminderStateDao.get(milestoneId)
        /**
         * Without a stored record, the count starts from a null last-notified time and a late
         * count of 0.
         */
        val lateRemindersToday = Impatience.lateRemindersToday(
            record?.lastNotifiedAt,
            record?.lateCount ?: 0,
            now,
        )
        val time = LocalDateTime.now()
        /**
         * Wall-clock minute of the day, for example 14:30 gives 14 * 60 + 30 = 870.
         */
        val minuteOfDay = time.hour * 60 + time.minute
        val sundayAlert = ReminderPlanner.isSundayAlert(plan, now)
        // The Sunday recap always gets the highest impatience
        val impatience = when {
            sundayAlert -> Impatience.MAX_LEVEL
            // With late tasks, the level also depends on how many late reminders were already
            // counted today; otherwise only the time of day sets it.
            slot.late.isNotEmpty() -> Impatience.notificationLevel(minuteOfDay, lateRemindersToday)
            else -> Impatience.levelAt(minuteOfDay)
        }
        /**
         * remaining keeps only undone tasks of the slot, so onAlarm and onDone can tell "all done"
         * from an empty list.
         */
        return Content(
            event = event,
            milestone = milestone,
            remaining = slot.allTasks.filterNot { it.done },
            late = slot.late.map { it.id }.toSet(),
            hasTasks = slot.allTasks.isNotEmpty(),
            mood = MoodCalculator.moodFor(progress, now, lastProgressAt, impatience),
            plan = plan,
            impatience = impatience,
            lateRemindersToday = lateRemindersToday,
            sundayAlert = sundayAlert,
        )
    }

    /** Entry point for the alarm: post or cancel, depending on the real state. */
    suspend fun onAlarm(milestoneId: String) {
        // One timestamp is used for every decision in this call, so the grace, follow-up and
        // exemption checks agree with each other.
        val now = System.currentTimeMillis()
        val settings = settingsRepository.current()
        val window = settings.notificationWindow
        // Read before any write, so a postponement keeps the previous lastNotifiedAt and
        // lateCount.
        val existing = reminderStateDao.get(milestoneId)
        val content = content(milestoneId, now, settings)
        // The milestone or event is gone, so its reminder record is removed and nothing is
        // rescheduled.
        if (content == null) {
            reminderStateDao.delete(milestoneId)
            return
        }

        // Outside the notification window, a reminder that is not exempt is postponed.
        if (!window.contains(LocalDateTime.now()) &&
            !ReminderPlanner.isExempt(content.plan, existing?.lastNotifiedAt, now)
        ) {
            // With no record, Long.MIN_VALUE makes the comparison below false, so the reminder
            // simply moves to the window's next allowed time.
            val previousReminderAt = existing?.lastNotifiedAt ?: Long.MIN_VALUE
            val postponedTo = if (previousReminderAt >= content.plan.trigger) {
                // Already notified since the trigger: align on the late cadence
                ReminderPlanner.alignLate(now, EventOverview.lateStart(settings, content.milestone), window)
            } else {
                // Converts the next allowed local time to epoch milliseconds using the system time
                // zone.
                window.nextAllowed(LocalDateTime.now()).atZone(ZoneId.systemDefault()).toInstant()
                    .toEpochMilli()
            }
            // Only nextFireAt changes here; lastNotifiedAt and lateCount are kept so the next
            // exemption and cadence checks still see the last real reminder.
            val record = existing ?: ReminderStateEntity(milestoneId)
            reminderStateDao.upsert(record.copy(nextFireAt = postponedTo))
            // The window is passed along with the time, so the scheduler receives the same
            // notification window used for the check above.
            scheduler.scheduleAt(milestoneId, postponedTo, window)
            logger.info(TAG, "Reminder postponed to the next notification window")
            return
        }

        // Nothing left to do: the cycle resumes silently.
        val allDone = content.remaining.isEmpty() && (content.hasTasks || content.sundayAlert)
        // A reminder that arrives past the event's moment plus the grace period silently resumes
        // the cycle as well.
        if (allDone || now - content.event.dateTime > LATE_GRACE_MS) {
            // Example: event at 10:00 and alarm at 10:11 gives 11 minutes past, more than the
            // 10-minute grace, so no notification is shown. nextFireAt is cleared and
            // lastNotifiedAt is set even though nothing was shown.
            val record = existing ?: ReminderStateEntity(milestoneId)
            reminderStateDao.upsert(
                record.copy(nextFireAt = null, lastNotifiedAt = now),
            )
            return
        }

        // alertAgain = true lets sound and vibration fire again even when a notification for this
        // milestone is already showing.
        post(content, settings, alertAgain = true)

        var followUpAt: Long? = null
        // A follow-up is planned only when the setting is on and tasks remain; for example,
        // followUpMinutes = 15 gives an interval of 900 000 ms.
        if (settings.followUpEnabled && content.remaining.isNotEmpty()) {
            followUpAt = ReminderPlanner.followUp(
                now,
                now,
                settings.followUpMinutes * 60_000L,
                EventOverview.lateStart(settings, content.milestone),
                window,
                content.event.dateTime,
            )
        }

        // Late reminders add one to the count returned by Impatience.lateRemindersToday (2 earlier
        // today gives 3); a reminder without late tasks resets it to 0.
        val lateCountToday = if (content.late.isNotEmpty()) content.lateRemindersToday + 1 else 0
        // The record is rebuilt in full rather than copied, so nextFireAt becomes the follow-up
        // time or null.
        reminderStateDao.upsert(
            ReminderStateEntity(
                milestoneId = milestoneId,
                nextFireAt = followUpAt,
                lastNotifiedAt = now,
                lateCount = lateCountToday,
            ),
        )
        // The next wake-up of the cycle: the follow-up, or else the regular horizon of the cycle.
        ReminderPlanner.nextAlarm(content.plan, followUpAt, now)?.let {
            // Exemption is judged with this reminder as the last one notified and the chosen alarm
            // time as the moment of firing.
            scheduler.scheduleAt(
                milestoneId,
                it,
                window,
                exempt = ReminderPlanner.isExempt(content.plan, now, it),
            )
        }
        logger.info(TAG, "Reminder shown: ${content.event.name} / ${content.remaining.size} task(s) left")
    }

    /** "Done" action on the notification: checks the task, refreshes or cancels. */
    suspend fun onDone(milestoneId: String, taskId: String) {
        // The task is marked done first, so content() below already excludes it from remaining.
        events.setTaskDone(taskId, done = true)
        val settings = settingsRepository.current()
        val now = System.currentTimeMillis()
        val content = content(milestoneId, now, settings)
        if (content == null) {
            // The event or milestone disappeared, so only the visible notification is removed.
            cancel(milestoneId)
            return
        }
        if (content.remaining.isNotEmpty()) {
            // A quiet refresh with the wink mood: alertAgain = false keeps it from sounding again.
            post(content.copy(mood = Mood.WINK), settings, alertAgain = false)
            logger.info(TAG, "Task checked from the notification")
        } else {
            // The party notification reuses the milestone's id, so it replaces the reminder. The
            // record is then reset with no pending fire time, other fields taking the entity's
            // defaults, and the alarm is cancelled.
            showAllDone(content, settings)
            reminderStateDao.upsert(
                ReminderStateEntity(
                    milestoneId = milestoneId,
                    nextFireAt = null,
                    lastNotifiedAt = System.currentTimeMillis(),
                ),
            )
            scheduler.cancel(milestoneId)
            logger.info(TAG, "Task checked from the notification")
        }
    }

    /** "Snooze" action: postpones the reminder by the snooze interval and hides the notification. */
    suspend fun onSnooze(milestoneId: String) {
        val settings = settingsRepository.current()
        val now = System.currentTimeMillis()
        // For example, snoozeMinutes = 10 gives now + 600 000 ms.
        val snoozeAt = now + settings.snoozeMinutes * 60_000L
        val existing = reminderStateDao.get(milestoneId)
        // The snooze time is stored before content() runs, keeping lastNotifiedAt and lateCount
        // from the existing record.
        reminderStateDao.upsert((existing ?: ReminderStateEntity(milestoneId)).copy(nextFireAt = snoozeAt))

        // The snoozed time goes through the cycle's plan before being scheduled.
        val content = content(milestoneId, now, settings)
        val plan = content?.plan
        // If the content is gone or nextAlarm returns null, the raw snooze time is scheduled
        // instead.
        val scheduledAt = plan?.let { ReminderPlanner.nextAlarm(it, snoozeAt, now) } ?: snoozeAt
        // Without a plan the snoozed alarm is never exempt; the exemption check uses the previous
        // real reminder, not this snooze.
        val exempt = plan != null && ReminderPlanner.isExempt(plan, existing?.lastNotifiedAt, scheduledAt)
        scheduler.scheduleAt(milestoneId, scheduledAt, settings.notificationWindow, exempt = exempt)
        // Hides the notification now; the scheduled alarm brings it back through onAlarm.
        cancel(milestoneId)
        logger.info(TAG, "Reminder snoozed for ${settings.snoozeMinutes} min")
    }

    fun cancel(milestoneId: String) {
        NotificationManagerCompat.from(context).cancel(notificationId(milestoneId))
    }

    /**
     * The mascot gets a seasonal look only when easter eggs are enabled, from today's date;
     * otherwise it uses the base season.
     */
    private fun season(settings: AppSettings): Season =
        if (settings.easterEggs) SeasonCalendar.seasonFor(LocalDate.now()) else Season.BASE

    /**
     * Below Android 13 there is no runtime notification permission, so the version check alone
     * allows posting.
     */
    private fun canPost(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU

    /**
     * When posting is not allowed, the reminder is only logged; onAlarm still updates the record
     * and schedules the next alarm.
     */
    private fun post(content: Content, settings: AppSettings, alertAgain: Boolean) {
        if (!canPost()) {
            logger.warn(TAG, "Notifications are not allowed: reminder not shown")
            return
        }

        val title = context.getString(
            R.string.notif_title,
            content.event.name,
            Formats.milestoneLabel(context, content.milestone),
        )
        val body = message(content)
        val style = NotificationCompat.InboxStyle()
            .setBigContentTitle(title)
            .setSummaryText(body)
        // With 9 remaining tasks, 6 lines are listed and a seventh says 3 more.
        for (task in content.remaining.take(MAX_LINES)) {
            // The late prefix takes precedence over the high-priority mark; all other tasks get a
            // bullet.
            val prefix = when {
                task.id in content.late -> context.getString(R.string.notif_late_prefix)
                task.priority >= Priority.HIGH -> "‼ "
                else -> "• "
            }
            style.addLine(prefix + task.title)
        }
        if (content.remaining.size > MAX_LINES) {
            style.addLine(context.getString(R.string.notif_more, content.remaining.size - MAX_LINES))
        }

        // Also used as the request code of the content intent, so each milestone keeps its own
        // PendingIntent for opening its event.
        val notifId = notificationId(content.milestone.id)
        val builder = NotificationCompat.Builder(
            context,
            NotificationChannels.forStyle(settings.notificationStyle),
        )
            .setSmallIcon(R.drawable.ic_stat_kairos)
            .setLargeIcon(MascotBitmap.render(content.mood, season(settings), LARGE_ICON_PX))
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(style)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setOnlyAlertOnce(!alertAgain) // alarms alert again, refreshes stay quiet
            .setAutoCancel(true)
            .setWhen(System.currentTimeMillis())
            .setContentIntent(
                PendingIntent.getActivity(
                    context,
                    notifId,
                    MainActivity.openEventIntent(context, content.event.id),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                ),
            )

        // Only the first remaining task gets a Done action, with its title cut to 28 characters in
        // the label.
        content.remaining.firstOrNull()?.let { task ->
            builder.addAction(
                R.drawable.ic_stat_kairos,
                context.getString(R.string.notif_action_done, task.title.take(28)),
                actionIntent("fr.quavivia.kairos.action.DONE", content.milestone.id, task.id),
            )
        }
        // The Snooze action is always added and shows the snooze length formatted as a duration.
        builder.addAction(
            R.drawable.ic_stat_kairos,
            context.getString(R.string.notif_action_snooze, Formats.duration(context, settings.snoozeMinutes)),
            actionIntent("fr.quavivia.kairos.action.SNOOZE", content.milestone.id, null),
        )

        notify(notifId, builder.build())
    }

    /** Variant shown right after the last task is checked off: a cheerful, self-dismissing notification. */
    private fun showAllDone(content: Content, settings: AppSettings) {
        // The celebration is dropped silently when posting is not allowed.
        if (!canPost()) return
        // Shown once, it dismisses itself after 15 000 ms, and its text always comes from the
        // party pool.
        val notification = NotificationCompat.Builder(
            context,
            NotificationChannels.forStyle(settings.notificationStyle),
        )
            .setSmallIcon(R.drawable.ic_stat_kairos)
            .setLargeIcon(MascotBitmap.render(Mood.PARTY, season(settings), LARGE_ICON_PX))
            .setContentTitle(
                context.getString(
                    R.string.notif_title,
                    content.event.name,
                    Formats.milestoneLabel(context, content.milestone),
                ),
            )
            .setContentText(message(Mood.PARTY, content.event.name))
            .setOnlyAlertOnce(true)
            .setAutoCancel(true)
            .setTimeoutAfter(15_000)
            .build()
        notify(notificationId(content.milestone.id), notification)
    }

    /**
     * Any Throwable from posting is logged and swallowed, so callers carry on with updating and
     * scheduling.
     */
    private fun notify(id: Int, notification: Notification) {
        try {
            NotificationManagerCompat.from(context).notify(id, notification)
        } catch (e: Throwable) {
            logger.error(TAG, "Notification failed", e)
        }
    }

    /**
     * The request code hashes the action with the milestone id, so Done and Snooze for one
     * milestone get distinct PendingIntents. FLAG_UPDATE_CURRENT replaces the task id extra when
     * an intent is reused.
     */
    private fun actionIntent(action: String, milestoneId: String, taskId: String?): PendingIntent {
        val intent = Intent(context, NotificationActionReceiver::class.java)
            .setAction(action)
            .putExtra("milestoneId", milestoneId)
            .putExtra("taskId", taskId)
        val requestCode = (action + milestoneId).hashCode()
        return PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    /**
     * Picks the message according to the mood, the Sunday alert and, for late tasks, the
     * impatience level.
     */
    private fun message(content: Content): String {
        // Late wording applies only when some task is late and the mood is impatient, disappointed
        // or furious.
        val tuned = content.late.isNotEmpty() &&
            content.mood in listOf(Mood.IMPATIENT, Mood.DISAPPOINTED, Mood.FURIOUS)
        @ArrayRes
        val pool = when {
            content.sundayAlert -> R.array.notif_weekend_alert
            tuned && content.impatience >= 3 -> R.array.notif_late_3
            tuned && content.impatience == 2 -> R.array.notif_late_2
            tuned && content.impatience == 1 -> R.array.notif_late_1
            else -> notificationMessages(content.mood)
        }
        return pick(pool, content.event.name)
    }

    /**
     * Mood-only variant used by showAllDone, which has no impatience or lateness to consider.
     */
    private fun message(mood: Mood, eventName: String): String = pick(notificationMessages(mood), eventName)

    /**
     * Picks one entry of the array at random and formats it with the event name as its single
     * argument.
     */
    private fun pick(@ArrayRes pool: Int, eventName: String): String {
        val variants = context.resources.getStringArray(pool)
        return String.format(variants[Random.nextInt(variants.size)], eventName)
    }
}
