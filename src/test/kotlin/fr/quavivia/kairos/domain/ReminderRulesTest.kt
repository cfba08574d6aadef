/*
 * Checks ReminderPlanner and NotificationWindow with June 2025 times in UTC and an event far off
 * on 30 June at noon. plan turns a trigger and an out-of-window choice into a MilestonePlan of
 * fire times, with an exemption or a Sunday alert where they apply. nextFire, isExempt, followUp,
 * alignLate and resolveAlarm then read that plan against the current time, the last notification
 * and the late start minute. The window tests fix the inclusive bounds that all the others depend
 * on.
 */
package fr.quavivia.kairos.domain

import fr.quavivia.kairos.data.db.OffsetUnit
import fr.quavivia.kairos.data.db.OffsetUnit.DAYS
import fr.quavivia.kairos.data.db.OffsetUnit.WEEKEND
import fr.quavivia.kairos.data.db.OutOfWindowChoice
import fr.quavivia.kairos.data.db.OutOfWindowChoice.*
import fr.quavivia.kairos.domain.ReminderPlanner as RP
import org.junit.Assert.*
import org.junit.Test
import java.time.LocalDateTime
import java.time.ZoneOffset.UTC

class ReminderRulesTest {
    private val w = NotificationWindow() // 09:00–21:00
    private fun dt(d: Int, h: Int, m: Int = 0) = LocalDateTime.of(2025, 6, d, h, m)
    private fun t(d: Int, h: Int, m: Int = 0) = dt(d, h, m).toInstant(UTC).toEpochMilli()
    private val far = t(30, 12)
    private val hour = 3_600_000L
    private fun plan(at: Long, c: OutOfWindowChoice, event: Long = far, unit: OffsetUnit = DAYS) =
        RP.plan(at, unit, c, w, event, UTC)

    @Test fun planKeepsInWindowTriggersAndAppliesTheOutOfWindowChoice() {
        // A trigger inside the window fires once, at its own time, with no flag.
        assertEquals(MilestonePlan(t(10, 10), listOf(t(10, 10))), plan(t(10, 10), AUTO))
        val late = t(10, 23, 30)
        // KEEP fires at 23:30 as planned, flags the plan and sets the exemption at that time.
        assertEquals(MilestonePlan(late, listOf(late), true, exemptAt = late), plan(late, KEEP))
        // ADVANCE moves the fire to the end of the window the same day (21:00), with no exemption.
        assertEquals(listOf(t(10, 21)), plan(late, ADVANCE).fires)
        assertNull(plan(late, ADVANCE).exemptAt)
        // BOTH fires at 21:00 and again at 23:30, in time order.
        assertEquals(MilestonePlan(late, listOf(t(10, 21), late), true, exemptAt = late), plan(late, BOTH))
        // AUTO waits for the next opening, 09:00 on the 11th, since that is still before the
        // event.
        assertEquals(listOf(t(11, 9)), plan(late, AUTO).fires)
        // The next opening is not before the event: advance instead.
        assertEquals(listOf(t(10, 21)), plan(late, AUTO, t(11, 9)).fires)
        // A 07:00 trigger advances to the previous day's end, 21:00 on the 9th, while AUTO moves
        // it to 09:00 the same day.
        assertEquals(listOf(t(9, 21)), plan(t(10, 7), ADVANCE).fires)
        assertEquals(listOf(t(10, 9)), plan(t(10, 7), AUTO).fires)
    }

    @Test fun weekendPlanAddsTheSundayAlertAtWindowEnd() {
        // 7 June is a Saturday. A WEEKEND plan adds an alert at the window end on Sunday the 8th
        // (21:00), kept in time order with the trigger.
        val p = plan(t(7, 10), KEEP, unit = WEEKEND)
        assertEquals(t(8, 21), p.sundayAlertAt)
        assertEquals(listOf(t(7, 10), t(8, 21)), p.fires)
        // A time 10 minutes before the alert counts as the Sunday alert; 10 minutes and 1 ms after
        // does not, and a DAYS plan has no alert at all.
        assertTrue(RP.isSundayAlert(p, t(8, 21) - 600_000))
        assertFalse(RP.isSundayAlert(p, t(8, 21) + 600_001))
        assertFalse(RP.isSundayAlert(plan(t(7, 10), KEEP), t(8, 21)))
    }

    private val now = t(10, 12)
    private fun fire(fires: List<Long>, snooze: Long?, last: Long?) = RP.nextFire(fires, snooze, last, far, now)

    @Test fun nextFireCatchesUpMissedFiresWithinTwelveHours() {
        val soon = now + RP.CATCH_UP_DELAY_MS
        // With the event at now, the fire one hour later is not returned.
        assertNull(RP.nextFire(listOf(now + hour), null, null, now, now))
        // A missed fire exactly 12 hours old is caught up at now plus CATCH_UP_DELAY_MS, ahead of
        // the fire due in an hour.
        assertEquals(soon, fire(listOf(now - 12 * hour, now + hour), null, null))
        // 12 hours and 1 ms is too old, and a fire that equals the last notification is not
        // repeated.
        assertNull(fire(listOf(now - 12 * hour - 1), null, null))
        assertNull(fire(listOf(now - hour), null, now - hour))
        // A missed snooze catches up with no age limit; a pending one wins when earlier.
        assertEquals(soon, fire(emptyList(), now - 48 * hour, now - 49 * hour))
        assertEquals(now + 60_000, fire(listOf(now + hour), now + 60_000, null))
        // A snooze equal to the last notification is already handled.
        assertNull(fire(emptyList(), now - hour, now - hour))
    }

    @Test fun exemptionLastsOneHourUntilNotified() {
        val x = t(10, 23)
        val p = MilestonePlan(x, listOf(x), true, exemptAt = x)
        // Exempt when not yet notified, or when notified before the exemption time and within the
        // hour after it. Not exempt at exactly one hour, before the exemption time, or once
        // notified at that time.
        assertEquals(listOf(true, true, false, false, false),
            listOf(null to x, x - 1 to x + hour - 1, null to x + hour, null to x - 1, x to x).map { (n, at) -> RP.isExempt(p, n, at) })
    }

    private fun follow(from: Long, every: Long, late: Int, event: Long = far) =
        RP.followUp(from, now, every, late, w, event, UTC)

    @Test fun followUpsAreAlignedAndStopBeforeTheEvent() {
        // A zero interval gives no follow-up.
        assertNull(follow(now, 0, 840))
        // Hourly steps long past give now plus 5 seconds.
        assertEquals(now + 5_000, follow(t(1, 12), hour, 600))
        // 11:00 plus 2 hours is 13:00, which waits for the 14:00 late start (840). From 20:00 the
        // step reaches 22:00, outside the window, so it moves to 14:00 the next day.
        assertEquals(t(10, 14), follow(t(10, 11), 2 * hour, 840))
        assertEquals(t(11, 14), follow(t(10, 20), 2 * hour, 840))
        // 11:00 plus 3 hours equals the 14:00 event, so there is no follow-up.
        assertNull(follow(t(10, 11), 3 * hour, 600, t(10, 14)))
    }

    private fun align(at: Long, late: Int) = RP.alignLate(at, late, w, UTC)

    @Test fun alignLateWaitsForTheLateStartInsideTheWindow() {
        // Before 14:00 the time waits for it, a time after it is kept, and 22:00, past the window,
        // moves to 14:00 the next day.
        assertEquals(t(10, 14), align(t(10, 10, 30), 840))
        assertEquals(t(10, 16), align(t(10, 16), 840))
        assertEquals(t(11, 14), align(t(10, 22), 840))
        // A late start of 22:00 lies beyond the window end, so 07:00 moves only to the window
        // start, 09:00.
        assertEquals(t(10, 9), align(t(10, 7), 1320))
    }

    @Test fun alarmsAreResolvedAgainstTheWindow() {
        val trig = t(10, 23)
        val p = plan(trig, KEEP)
        // An alarm at the KEEP trigger fires at the trigger itself.
        assertEquals(trig, RP.resolveAlarm(trig, p, null, null, 840, w, UTC))
        val adv = plan(trig, AUTO)
        // Under AUTO, a 22:00 alarm resolves to the planned 09:00 fire.
        assertEquals(t(11, 9), RP.resolveAlarm(t(10, 22), adv, null, null, 840, w, UTC))
        // After the trigger was notified, an alarm off the plan is a follow-up: late start.
        assertEquals(t(11, 14), RP.resolveAlarm(t(10, 22), adv, null, trig, 840, w, UTC))
        // With the third argument equal to the alarm time, the result stays at 09:00 instead of
        // the 14:00 late start.
        assertEquals(t(11, 9), RP.resolveAlarm(t(10, 22), adv, t(10, 22), trig, 840, w, UTC))
        assertEquals(t(10, 10), RP.nextAlarm(MilestonePlan(0, listOf(t(10, 9), t(10, 12))), t(10, 10), t(10, 9)))
    }

    @Test fun windowBoundsAreInclusiveAndNavigable() {
        // Both bounds, 540 and 1260, are inside the window.
        assertTrue(w.contains(540) && w.contains(1260))
        assertFalse(w.contains(539) || w.contains(1261))
        // A window whose start is after its end does not contain 950.
        assertFalse(NotificationWindow(1000, 900).contains(950))
        // 08:59 moves to the 09:00 start and 21:01 to 09:00 the next day. 21:00:59 is still in the
        // end minute, so it is returned unchanged.
        assertEquals(dt(10, 9), w.nextAllowed(dt(10, 8, 59)))
        assertEquals(dt(11, 9), w.nextAllowed(dt(10, 21, 1)))
        assertEquals(dt(10, 21).plusSeconds(59), w.nextAllowed(dt(10, 21).plusSeconds(59)))
        // The end must be strictly before the given time: at 21:00 exactly the previous day's end
        // is returned, while 21:00:01 gets the same day's.
        assertEquals(dt(9, 21), w.previousEnd(dt(10, 21)))
        assertEquals(dt(10, 21), w.previousEnd(dt(10, 21).plusSeconds(1)))
    }

    @Test fun nightSilenceMigratesOnlyCustomOvernightSilence() {
        // Silence turned off gives the whole day (0 to 1439). Turned on from 23:00 to 06:00, it
        // becomes a window from 06:00 to 23:00.
        assertEquals(NotificationWindow(0, 1439), NotificationWindow.fromNightSilence(false, 1380, 360))
        assertEquals(NotificationWindow(360, 1380), NotificationWindow.fromNightSilence(true, 1380, 360))
        assertEquals(NotificationWindow(), NotificationWindow.fromNightSilence(null, null, null))
        // A silence that does not cross midnight (01:00 to 05:00) and missing values both fall
        // back to the default window.
        assertEquals(NotificationWindow(), NotificationWindow.fromNightSilence(true, 60, 300))
    }
}
