/*
 * Checks MoodCalculator, MoodRules and Impatience with times in hours around a fixed now. moodFor
 * rates one event from the state of its milestones and tasks, an impatience level and the last
 * activity time. globalMood combines several events. forScreen then adjusts a mood in stages from
 * a MoodContext. The impatience cases show how the hour of the day and the reminders already sent
 * raise the level that moodFor takes.
 */
package fr.quavivia.kairos.domain

import fr.quavivia.kairos.domain.Mood.*
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.LocalDateTime
import java.time.ZoneOffset.UTC

class MoodRulesTest {
    private val h = 3_600_000L
    private val now = 1_000 * h
    private fun t(done: Boolean, priority: Int = 1) = TaskState(done, priority)
    private fun ms(at: Long, vararg tasks: TaskState) = MilestoneProgress(at, tasks.toList())
    private fun ev(at: Long, vararg ms: MilestoneProgress) = EventProgress(at, ms.toList())
    private fun mood(e: EventProgress, impatience: Int = 0, last: Long? = null) =
        MoodCalculator.moodFor(e, now, last, impatience)

    @Test fun emptyCompleteAndImminentEvents() {
        // An event with no milestones is SERENE, and one whose passed milestones are all done is
        // PARTY even at impatience 3.
        assertEquals(SERENE, mood(ev(now + h)))
        assertEquals(PARTY, mood(ev(now + h, ms(now - h, t(true))), impatience = 3))
        // With a late task, an event 36 hours away is still PANICKED; 1 ms further it becomes
        // FURIOUS.
        assertEquals(PANICKED, mood(ev(now + 36 * h, ms(now - h, t(false))), impatience = 3))
        assertEquals(FURIOUS, mood(ev(now + 36 * h + 1, ms(now - h, t(false))), impatience = 3))
        // A milestone 1 ms ahead has no late tasks yet.
        assertEquals(SERENE, mood(ev(now + h, ms(now + 1, t(false), t(true)))))
    }

    @Test fun lateTasksFollowImpatience() {
        val e = ev(now + 100 * h, ms(now, t(false)))
        // One late task at priority 1: impatience 0 gives SERENE, 1 and 2 give IMPATIENT, 3 gives
        // FURIOUS. Priority 2 reaches FURIOUS already at level 2.
        assertEquals(SERENE, mood(e, 0))
        assertEquals(IMPATIENT, mood(e, 1))
        assertEquals(IMPATIENT, mood(e, 2))
        assertEquals(FURIOUS, mood(e, 3))
        assertEquals(FURIOUS, mood(ev(now + 100 * h, ms(now, t(false, 2))), 2))
        // An earlier milestone fully done plus a later one late gives DISAPPOINTED instead of
        // IMPATIENT at level 2.
        assertEquals(DISAPPOINTED, mood(ev(now + 100 * h, ms(now - h, t(true)), ms(now, t(false))), 2))
        // A milestone not yet passed makes nothing late.
        assertEquals(SERENE, mood(ev(now + 100 * h, ms(now + 1, t(false))), 3))
    }

    @Test fun idlenessOfSeventyTwoHoursSleeps() {
        val e = ev(now + 100 * h, ms(now + h, t(false)))
        // Last activity exactly 72 hours ago makes the mood SLEEPY; 1 ms less keeps it SERENE, and
        // no recorded activity never sleeps.
        assertEquals(SLEEPY, mood(e, last = now - 72 * h))
        assertEquals(SERENE, mood(e, last = now - 72 * h + 1))
        assertEquals(SERENE, mood(e, last = null))
    }

    @Test fun globalMoodTakesTheWorstUpcomingOrPartiesOnTheNextOne() {
        val furious = ev(now + 100 * h, ms(now, t(false)))
        fun g(vararg e: EventProgress) = MoodCalculator.globalMood(e.toList(), now, null, 3)
        // An event at now is not upcoming, so its late task is ignored.
        assertEquals(SERENE, g(ev(now, ms(now - h, t(false)))))
        assertEquals(PANICKED, g(furious, ev(now + h, ms(now + h, t(false)))))
        val done = ev(now + 50 * h, ms(now + h, t(true)))
        val open = ev(now + 60 * h, ms(now + h, t(true), t(false)))
        // The empty event at 10 hours does not block the party: the nearest event with milestones,
        // all done, gives PARTY.
        assertEquals(PARTY, g(open, ev(now + 10 * h), done))
        // Once the open event comes first, there is no party.
        assertEquals(SERENE, g(done.copy(eventAt = now + 70 * h), open))
    }

    private val w = NotificationWindow()
    private fun screen(m: Mood, c: MoodContext) = MoodRules.forScreen(m, c)

    @Test fun screenMoodStagesApplyInOrder() {
        // Minute 600 is 10:00, inside the default window.
        val day = MoodContext(600, w)
        // Pouting wins over syncing, and syncing gives WORK before any time-of-day stage.
        assertEquals(POUT, screen(PANICKED, day.copy(pouting = true, syncing = true, minuteOfDay = 0)))
        assertEquals(WORK, screen(PANICKED, day.copy(syncing = true, minuteOfDay = 0)))
        // With tasks left for the day, minute 1261, after the 21:00 end, gives NIGHT; inside the
        // window it gives MELT.
        assertEquals(NIGHT, screen(PANICKED, day.copy(minuteOfDay = 1261, dayWithTasksLeft = true)))
        assertEquals(MELT, screen(PANICKED, day.copy(dayWithTasksLeft = true)))
        assertEquals(CALM, screen(FURIOUS, day.copy(calm = true)))
        // A real sync error overrides calm: PANICKED stays, and SLEEPY turns to WORRY.
        assertEquals(PANICKED, screen(PANICKED, day.copy(calm = true, realSyncError = true)))
        assertEquals(DISAPPOINTED, screen(DISAPPOINTED, day.copy(realSyncError = true)))
        assertEquals(WORRY, screen(SLEEPY, day.copy(realSyncError = true, calm = true)))
        assertEquals(SLEEPY, screen(SLEEPY, day.copy(calm = true)))
        // Calm turns FURIOUS and PARTY into CALM but leaves SLEEPY unchanged.
        assertEquals(CALM, screen(PARTY, day.copy(calm = true)))
        assertEquals(PARTY, screen(PARTY, day))
    }

    @Test fun impatienceRisesWithTheHourAndTheRemindersOfTheDay() {
        // The level rises by one at 720, 900 and 1080 minutes (12:00, 15:00, 18:00).
        assertEquals(listOf(0, 1, 1, 2, 2, 3), listOf(719, 720, 899, 900, 1079, 1080).map(Impatience::levelAt))
        // Before 12:00 the level is 0 whatever the count. From 12:00 each reminder adds a level (0
        // reminders give 1, 1 gives 2), capped at 3; at 18:00 the hour alone gives 3.
        assertEquals(listOf(0, 1, 2, 3, 3), listOf(719 to 5, 720 to 0, 720 to 1, 720 to 9, 1080 to 0)
            .map { (m, n) -> Impatience.notificationLevel(m, n) })
        fun at(d: Int, hh: Int, mm: Int, s: Int = 0) = LocalDateTime.of(2025, 6, d, hh, mm, s).toInstant(UTC).toEpochMilli()
        // 14:59:59 is still before 15:00, so the level is 1.
        assertEquals(1, Impatience.levelNow(at(10, 14, 59, 59), UTC))
        // The count holds only if the last reminder fell on the same day as now; a previous day or
        // null gives 0.
        assertEquals(4, Impatience.lateRemindersToday(at(10, 0, 1), 4, at(10, 23, 59), UTC))
        assertEquals(0, Impatience.lateRemindersToday(at(9, 23, 59), 4, at(10, 0, 1), UTC))
        assertEquals(0, Impatience.lateRemindersToday(null, 4, at(10, 0, 1), UTC))
    }
}
