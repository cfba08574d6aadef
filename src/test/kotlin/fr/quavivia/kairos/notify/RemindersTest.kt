/*
 * Runs a milestone reminder end to end against Robolectric's alarm and notification shadows.
 * milestone() grants the notification permission, opens the window to the whole day and sets a
 * 30-minute snooze. It then creates an event three days out with one J-1 milestone and two tasks.
 * The app's own observers schedule the alarm, which waitFor polls for while idling the main
 * looper. fired() fires that alarm and returns the single posted notification, whose action
 * intents the tests rebroadcast to act as Done or Snooze. The @After hook puts back the default
 * window, because tests widen or narrow it.
 */
package fr.quavivia.kairos.notify

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import fr.quavivia.kairos.data.repo.EventDraft
import fr.quavivia.kairos.data.settings.MilestoneSpec
import fr.quavivia.kairos.domain.NotificationWindow
import fr.quavivia.kairos.io
import fr.quavivia.kairos.kairos
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm
import org.robolectric.annotation.GraphicsMode

/** A milestone's reminder through the app: its alarm, the notification, Done, Snooze, a reboot. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the mascot bitmap
class RemindersTest {
    private val app = kairos()
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val manager = app.getSystemService(NotificationManager::class.java)!!
    private val notifications = shadowOf(manager)

    /**
     * Polls for up to 15 s, idling the main looper each round so that posted receivers and
     * handlers run. The sleep leaves time to background work, and check fails with the given label
     * once time is up.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /**
     * Alarms are told apart by the milestoneId extra of their PendingIntent. lastOrNull keeps the
     * last matching entry when rescheduling has left several.
     */
    private fun alarmOf(milestoneId: String): ScheduledAlarm? =
        alarms.scheduledAlarms.lastOrNull { shadowOf(it.operation).savedIntent.getStringExtra("milestoneId") == milestoneId }

    /**
     * Null both when nothing is shown and when more than one notification is shown, so waits on it
     * need exactly one.
     */
    private fun shown(): Notification? = notifications.allNotifications.singleOrNull()

    /**
     * The inbox lines of the notification; the !! fails if it has none.
     */
    private fun lines(n: Notification) = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)!!.map { it.toString() }

    /** An event in three days with its J-1 milestone and two tasks; returns the milestone id. */
    private fun milestone(): String = io {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // 0 to 1439 minutes covers 00:00 through 23:59, so the window never holds the reminder
        // back.
        app.settings.setNotificationWindow(0, 24 * 60 - 1)
        app.settings.setSnoozeMinutes(30)
        // With the event three days ahead, J-1 falls about two days from now, so its alarm lies in
        // the future.
        val id = app.events.createEvent(EventDraft("Trip", System.currentTimeMillis() + 3 * 86_400_000L), listOf(MilestoneSpec(1)))
        val ms = app.events.getMilestones(id).single().id
        // Priorities 0 and 2 are shown with different marks, as the lines asserted below show.
        app.events.addTask(id, ms, "Passport", "", 0)
        app.events.addTask(id, ms, "Tickets", "", 2)
        ms
    }

    private fun fired(ms: String): Notification {
        waitFor("alarm") { alarmOf(ms) != null }
        alarms.fireAlarm(alarmOf(ms)!!)
        waitFor("notification") { shown() != null }
        return shown()!!
    }

    @After fun window() = io {
        app.settings.setNotificationWindow(NotificationWindow.DEFAULT_START, NotificationWindow.DEFAULT_END)
    }

    @Test
    fun aNewMilestoneGetsItsAlarm() {
        val ms = milestone()
        // The app's change observer reschedules: the J-1 alarm is set, in the future.
        waitFor("alarm") { alarmOf(ms) != null }
        assertTrue(alarmOf(ms)!!.triggerAtTime > System.currentTimeMillis())
    }

    @Test
    fun theAlarmPostsTheRemainingTasks() {
        val n = fired(milestone())
        // The channel is picked from the notificationStyle setting through
        // NotificationChannels.forStyle.
        assertEquals(NotificationChannels.forStyle(runBlocking { app.settings.current() }.notificationStyle), n.channelId)
        // The channels were created at the app's start.
        assertTrue(manager.getNotificationChannel(n.channelId) != null)
        // Priority 0 gets a bullet and priority 2 a double exclamation mark, in the tasks' order.
        assertEquals(listOf("• Passport", "‼ Tickets"), lines(n))
        // The first action names the first remaining task, the one Done will tick.
        assertTrue(n.actions[0].title.contains("Passport"))
    }

    @Test
    fun doneTicksTheFirstTask() {
        val ms = milestone()
        val n = fired(ms)
        // Rebroadcasting the PendingIntent's saved intent stands in for tapping Done.
        app.sendBroadcast(shadowOf(n.actions[0].actionIntent).savedIntent)
        waitFor("ticked") { runBlocking { app.events.getAllActiveTasks() }.any { it.title == "Passport" && it.done } }
        // After the tick, the notification is posted again with only the remaining task.
        waitFor("refreshed") { shown()?.let { lines(it) } == listOf("‼ Tickets") }
        // Done on the last one: the notification says all is done, with no action left.
        app.sendBroadcast(shadowOf(shown()!!.actions[0].actionIntent).savedIntent)
        waitFor("all done") { shown()?.actions == null }
    }

    @Test
    fun snoozeReArmsTheAlarm() {
        val ms = milestone()
        val n = fired(ms)
        val before = System.currentTimeMillis()
        // The second action is Snooze.
        app.sendBroadcast(shadowOf(n.actions[1].actionIntent).savedIntent)
        waitFor("hidden") { shown() == null }
        val at = alarmOf(ms)!!.triggerAtTime
        // The re-armed time must be 30 minutes after some moment during the broadcast, so the
        // range runs from before+30 min to now+30 min.
        assertTrue(at in before + 30 * 60_000L..System.currentTimeMillis() + 30 * 60_000L)
    }

    @Test
    fun outsideTheWindowTheReminderWaitsForIt() {
        val ms = milestone()
        // Minute of the day; for example, 14:05 gives 845.
        val minute = LocalTime.now().let { it.hour * 60 + it.minute }
        // A window that has just closed (or opens in a minute, at midnight).
        io { if (minute > 0) app.settings.setNotificationWindow(0, minute - 1) else app.settings.setNotificationWindow(1, 24 * 60 - 1) }
        // The instant the window opens next: tomorrow's midnight, or today at 00:01, in epoch
        // milliseconds.
        val opens = (if (minute > 0) LocalDate.now().plusDays(1).atStartOfDay() else LocalDate.now().atTime(0, 1))
            .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        waitFor("alarm") { alarmOf(ms) != null }
        alarms.fireAlarm(alarmOf(ms)!!)
        // Fired outside the window, the reminder re-arms at exactly the opening instant and posts
        // nothing.
        waitFor("postponed") { alarmOf(ms)?.triggerAtTime == opens }
        assertEquals(null, shown())
    }

    @Test
    fun bootReschedules() {
        val ms = milestone()
        waitFor("alarm") { alarmOf(ms) != null }
        // Were the debounced reschedule still pending, it could put the alarm back after the
        // cancel, and the boot receiver would not be what the test checks.
        Thread.sleep(1_500) // the app's debounced reschedule has run
        app.scheduler.cancel(ms)
        assertEquals(null, alarmOf(ms))
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        waitFor("alarm again") { alarmOf(ms) != null }
    }
}
