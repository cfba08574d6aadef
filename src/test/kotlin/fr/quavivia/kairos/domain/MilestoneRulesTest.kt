/*
 * Checks MilestoneCalculator and LateTasks with fixed June 2025 dates around an event on Friday 13
 * June at 18:00. triggerTime and triggerMillis turn an offset and unit into a reminder moment,
 * using ReminderConfig's default times unless a minute of the day is given. calendarTarget picks a
 * weekday or a weekend before the event. buildSlots groups tasks under milestones ordered by
 * trigger and marks which tasks are late at a given time.
 */
package fr.quavivia.kairos.domain

import fr.quavivia.kairos.data.db.MilestoneEntity
import fr.quavivia.kairos.data.db.OffsetUnit.*
import fr.quavivia.kairos.data.db.TaskEntity
import fr.quavivia.kairos.domain.MilestoneCalculator as MC
import org.junit.Assert.*
import org.junit.Test
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime

class MilestoneRulesTest {
    /**
     * Default config: the expected times below (16:00, 20:00, 09:00) come from it.
     */
    private val cfg = ReminderConfig()
    private val friday = LocalDateTime.of(2025, 6, 13, 18, 0)
    private fun june(d: Int, h: Int, m: Int = 0) = LocalDateTime.of(2025, 6, d, h, m)
    private fun day(d: Int) = LocalDate.of(2025, 6, d)

    @Test fun offsetMilestonesAnchorOnTheirTimes() {
        // Zero days anchors at 16:00 the same day; one day at 20:00 the day before; a week, a
        // month or a weekday at 09:00.
        assertEquals(june(13, 16), MC.triggerTime(friday, 0, DAYS, null, cfg))
        assertEquals(june(12, 20), MC.triggerTime(friday, 1, DAYS, null, cfg))
        assertEquals(june(6, 9), MC.triggerTime(friday, 1, WEEKS, null, cfg))
        assertEquals(LocalDateTime.of(2025, 5, 13, 9, 0), MC.triggerTime(friday, 1, MONTHS, null, cfg))
        // An explicit minute of the day (450, 07:30) replaces the default time, but an HOURS
        // offset ignores it: 18:00 minus 3 hours is 15:00.
        assertEquals(june(13, 7, 30), MC.triggerTime(friday, 0, DAYS, 450, cfg))
        assertEquals(june(13, 15), MC.triggerTime(friday, 3, HOURS, 450, cfg))
        assertEquals(june(13, 17, 15), MC.triggerTime(friday, 45, MINUTES, null, cfg))
        assertEquals(june(9, 9), MC.triggerTime(friday, 1, WEEKDAY, null, cfg))
        // Unit names match exactly; a lowercase name falls back to DAYS.
        assertEquals(WEEKEND, MC.unitOf("WEEKEND"))
        assertEquals(DAYS, MC.unitOf("weekend"))
    }

    @Test fun calendarTargetsStepBackAWeekOnTheEventsOwnDay() {
        // From Friday 13 June, amount 1 gives Monday 9 June with false. Amount 5 lands on the
        // event's own weekday and steps back to 6 June with true.
        assertEquals(CalendarTarget(day(9), day(9), false), MC.calendarTarget(day(13), WEEKDAY, 1))
        assertEquals(CalendarTarget(day(6), day(6), true), MC.calendarTarget(day(13), WEEKDAY, 5))
        assertEquals(CalendarTarget(day(8), day(8), true), MC.calendarTarget(day(13), WEEKDAY, 9))
        // A Friday event gets the weekend of 7–8 June with false. An event on Saturday 14 or
        // Sunday 15 gets the same weekend, but with true.
        assertEquals(CalendarTarget(day(7), day(8), false), MC.calendarTarget(day(13), WEEKEND, 0))
        assertEquals(CalendarTarget(day(7), day(8), true), MC.calendarTarget(day(14), WEEKEND, 0))
        assertEquals(CalendarTarget(day(7), day(8), true), MC.calendarTarget(day(15), WEEKEND, 0))
    }

    @Test fun timeOfClampsAndApproximationCountsCalendarAsAWeek() {
        // Minutes are clamped: 1500 gives 23:00, not 23:59, and negatives give midnight.
        assertEquals(LocalTime.of(23, 0), MC.timeOf(1500))
        assertEquals(LocalTime.MIDNIGHT, MC.timeOf(-5))
        assertEquals(LocalTime.of(10, 15), MC.timeOf(615))
        // A weekday offset counts as one week (10,080 minutes) whatever its amount; a month counts
        // as 30 days, so 2 months is 2 × 30 × 1440 = 86,400.
        assertEquals(10_080L, MC.approximateMinutes(3, WEEKDAY))
        assertEquals(86_400L, MC.approximateMinutes(2, MONTHS))
    }

    @Test fun triggerMillisKeepsWallTimeAcrossDst() {
        val paris = ZoneId.of("Europe/Paris")
        val event = ZonedDateTime.of(2025, 3, 31, 10, 0, 0, 0, paris).toInstant().toEpochMilli()
        fun at(d: Int, h: Int, m: Int) = ZonedDateTime.of(2025, 3, d, h, m, 0, 0, paris).toInstant().toEpochMilli()
        // Monday 31 March at 10:00 minus two days gives 29 March at 09:00 wall time, though the
        // clock change on 30 March lies between.
        assertEquals(at(29, 9, 0), MC.triggerMillis(event, 2, "DAYS", null, cfg, paris))
        // 02:30 on 30 March does not exist in Paris: it moves on to 03:30.
        assertEquals(at(30, 3, 30), MC.triggerMillis(event, 1, "DAYS", 150, cfg, paris))
    }

    private fun ms(id: String) = MilestoneEntity(id = id, eventId = "e", offsetAmount = 1, updatedAt = 0, updatedBy = "")
    private fun task(id: String, m: String, parent: String? = null, done: Boolean = false) =
        TaskEntity(id = id, eventId = "e", milestoneId = m, parentTaskId = parent, title = id, done = done,
            updatedAt = 0, updatedBy = "")

    /**
     * Milestone m2 triggers at 50 and m1 at 100, with now at 50. Task o and its subtask s2 point
     * to a milestone id with no entity, and s1 is a subtask of c.
     */
    @Test fun slotsOrderByTriggerTakeOrphansAndMarkLateTasks() {
        val a = task("a", "m1"); val b = task("b", "m2", done = true); val c = task("c", "m2")
        val o = task("o", "gone"); val s1 = task("s1", "m2", "c"); val s2 = task("s2", "gone", "o", done = true)
        val triggers = mapOf("m1" to 100L, "m2" to 50L)
        val slots = LateTasks.buildSlots(listOf(ms("m1"), ms("m2")), listOf(a, b, c, o, s1, s2),
            { triggers.getValue(it.id) }, now = 50L)
        val (first, second) = slots
        // Slots are sorted by trigger, so m2 (50) comes before m1 (100).
        assertEquals("m2", first.milestone.id)
        // An open task is late once its trigger is reached, at or before now. The orphan o joins
        // the first slot's late list, while done b stays in tasks.
        assertEquals(listOf(c, o), first.late)
        assertEquals(listOf(b), first.tasks)
        // Subtasks are grouped under their parent's id, so s2 follows o even though its own
        // milestone is missing.
        assertEquals(mapOf("c" to listOf(s1), "o" to listOf(s2)), first.subTasks)
        assertEquals(listOf(c, o, b), first.allTasks)
        // Done: b and s2. Total: c, o, b, s1 and s2, so subtasks count in both.
        assertEquals(2, first.doneCount)
        assertEquals(5, first.totalCount)
        // isPassed includes the trigger moment itself: m2 counts as passed at 50, while m1 (100)
        // has not passed at 99.
        assertTrue(first.isPassed(50L))
        assertEquals(listOf(a), second.tasks)
        assertTrue(second.late.isEmpty() && second.subTasks.isEmpty())
        assertFalse(second.isPassed(99L))
    }
}
