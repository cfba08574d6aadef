package fr.quavivia.kairos.notify

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.content.getSystemService

import dagger.hilt.android.qualifiers.ApplicationContext

import fr.quavivia.kairos.data.db.ReminderStateDao
import fr.quavivia.kairos.data.log.AppLogger
import fr.quavivia.kairos.data.repo.EventRepository
import fr.quavivia.kairos.data.settings.SettingsRepository
import fr.quavivia.kairos.domain.EventOverview
import fr.quavivia.kairos.domain.LogTime
import fr.quavivia.kairos.domain.NotificationWindow
import fr.quavivia.kairos.domain.ReminderPlanner

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Schedules and cancels reminder alarms, one per milestone.
 *
 * Planning decisions are delegated to the functions in [fr.quavivia.kairos.domain].
 */
@Singleton
class ReminderScheduler @Inject constructor(
    @ApplicationContext private val context: Context,
    private val events: EventRepository,
    private val reminderStateDao: ReminderStateDao,
    private val settings: SettingsRepository,
    private val logger: AppLogger,
) {
    private val alarmManager = context.getSystemService<AlarmManager>()!!
    private val prefs = context.getSharedPreferences("alarms", Context.MODE_PRIVATE)

    /** Serializes [rescheduleAll] calls to avoid conflicting setAlarm/cancel sequences. */
    private val mutex = Mutex()

    /** Are *exact* alarms allowed? (always below API 31). */
    fun canScheduleExact(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()

    /**
     * Recomputes the plan of every active milestone and sets/cancels the alarms accordingly.
     * Returns the number of alarms set.
     */
    suspend fun rescheduleAll(): Int = mutex.withLock {
        // One timestamp for the whole pass keeps every milestone's decisions consistent with each
        // other.
        val now = System.currentTimeMillis()
        val s = settings.current()
        val config = EventOverview.config(s)
        val window = s.notificationWindow
        val eventsById = events.getActiveEvents().associateBy { it.id }
        val stateByMilestone = reminderStateDao.getAll().associateBy { it.milestoneId }
        // Follow-ups apply only to milestones with *at least one* pending top-level task.
        val milestonesWithPendingTasks = events.getAllActiveTasks()
            .filter { it.parentTaskId == null && !it.done }
            .map { it.milestoneId }
            .toSet()
        val scheduledIds = mutableSetOf<String>()
        for (milestone in events.getAllActiveMilestones()) {
            // Milestones whose event is not active are skipped, so their alarms are cancelled
            // below.
            val event = eventsById[milestone.eventId] ?: continue
            val state = stateByMilestone[milestone.id]
            val plan = EventOverview.plan(event, milestone, config, window)
            val lastNotified = state?.lastNotifiedAt
            val lateStart = EventOverview.lateStart(s, milestone)
            val planned = ReminderPlanner.nextFire(
                fires = plan.fires,
                nextFireAt = state?.nextFireAt,
                lastNotifiedAt = lastNotified,
                eventAt = event.dateTime,
                now = now,
            )
            // A stored fire not yet notified (later than lastNotifiedAt) takes precedence
            // over a follow-up.
            val pendingStored = state?.nextFireAt?.takeIf { it > (lastNotified ?: Long.MIN_VALUE) }
            val followUp = if (
                s.followUpEnabled &&
                pendingStored == null &&
                plan.trigger <= now &&
                milestone.id in milestonesWithPendingTasks
            ) {
                ReminderPlanner.followUp(
                    from = lastNotified ?: plan.trigger,
                    now = now,
                    intervalMs = s.followUpMinutes * 60_000L,
                    lateStartMinutes = lateStart,
                    window = window,
                    eventAt = event.dateTime,
                )
            } else {
                null
            }
            // One alarm at a time: the earliest of regular fire / follow-up.
            val nextFireAt = listOfNotNull(planned, followUp).minOrNull() ?: continue
            val alarmAt = ReminderPlanner.resolveAlarm(
                at = nextFireAt,
                plan = plan,
                nextFireAt = state?.nextFireAt,
                lastNotifiedAt = lastNotified,
                lateStartMinutes = lateStart,
                window = window,
            )
            setAlarm(milestone.id, alarmAt)
            scheduledIds += milestone.id
        }
        // Cancel the alarms of milestones that are no longer scheduled.
        val previouslyScheduled = prefs.getStringSet(KEY_SCHEDULED, emptySet()) ?: emptySet()
        // Ids recorded by the previous pass or by scheduleAt but not set in this pass; a milestone
        // skipped above ends up here and loses its alarm.
        for (stale in previouslyScheduled - scheduledIds) cancel(stale)
        // The stored set is replaced, not merged, so it holds only the ids set in this pass.
        prefs.edit().putStringSet(KEY_SCHEDULED, scheduledIds).apply()
        logger.info(TAG, "Alarms rescheduled: ${scheduledIds.size} (exact: ${canScheduleExact()})")
        scheduledIds.size
    }

    /**
     * **On-demand** alarm for a milestone, recorded among the scheduled milestones.
     *
     * With [exempt], [at] is kept as is; otherwise it is moved into the allowed [window].
     */
    fun scheduleAt(milestoneId: String, at: Long, window: NotificationWindow, exempt: Boolean = false) {
        setAlarm(milestoneId, if (exempt) at else shift(window, at))
        prefs.edit()
            .putStringSet(KEY_SCHEDULED, prefs.getStringSet(KEY_SCHEDULED, emptySet()).orEmpty() + milestoneId)
            .apply()
    }

    /** Moves [at] to the next allowed time of [window]. */
    private fun shift(window: NotificationWindow, at: Long): Long {
        val zone = ZoneId.systemDefault()
        // The conversion goes through the device's current time zone in both directions.
        return window.nextAllowed(LocalDateTime.ofInstant(Instant.ofEpochMilli(at), zone))
            .atZone(zone).toInstant().toEpochMilli()
    }

    private fun pendingIntent(milestoneId: String, extraFlags: Int): PendingIntent? {
        val intent = Intent(context, AlarmReceiver::class.java)
            .setAction("fr.quavivia.kairos.action.REMINDER")
            .putExtra("milestoneId", milestoneId)
        return PendingIntent.getBroadcast(
            context,
            milestoneId.hashCode(),
            intent,
            extraFlags or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    private fun setAlarm(milestoneId: String, at: Long) {
        // With the same intent identity, this PendingIntent is reused and AlarmManager replaces
        // the milestone's previous alarm instead of adding one.
        val pending = pendingIntent(milestoneId, PendingIntent.FLAG_UPDATE_CURRENT) ?: return
        try {
            // The exact-alarm access can be revoked between the check and the set call:
            // fall back to an inexact alarm rather than crash.
            if (canScheduleExact()) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pending)
            } else {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pending)
            }
            logger.verbose(TAG, "Alarm set for milestone $milestoneId at ${LogTime.iso(at)}")
        } catch (e: SecurityException) {
            logger.error(TAG, "Cannot set the alarm", e)
            // The inexact variant needs no exact-alarm permission, so the milestone still gets an
            // alarm.
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pending)
        }
    }

    fun cancel(milestoneId: String) {
        // FLAG_NO_CREATE returns null when no PendingIntent exists, so cancelling an unknown
        // milestone does nothing and creates nothing.
        pendingIntent(milestoneId, PendingIntent.FLAG_NO_CREATE)?.let {
            alarmManager.cancel(it)
            // Cancelling the PendingIntent itself makes later FLAG_NO_CREATE lookups for this
            // milestone return null.
            it.cancel()
        }
    }

    private companion object {
        const val KEY_SCHEDULED = "scheduled_milestones"
        const val TAG = "Alarms"
    }
}
