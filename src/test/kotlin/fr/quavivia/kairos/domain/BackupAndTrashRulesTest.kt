/*
 * Checks TrashRules and BackupDot as pure functions of millisecond times built from whole days.
 * The trash cases cover a 30-day visibility span and a countdown of days left. The dot cases fix
 * the order in which configuration, the last result and the time since the backup was last seen
 * pick a colour and a reason. The reminder cases cover a 30-day threshold.
 */
package fr.quavivia.kairos.domain

import fr.quavivia.kairos.domain.BackupDot.Color.*
import fr.quavivia.kairos.domain.BackupDot.Last
import fr.quavivia.kairos.domain.BackupDot.Reason
import fr.quavivia.kairos.domain.BackupDot.Result
import org.junit.Assert.*
import org.junit.Test

class BackupAndTrashRulesTest {
    private val day = 86_400_000L

    @Test fun trashShowsThirtyDaysAndCountsDownToZero() {
        assertFalse(TrashRules.visible(null, 0))
        // Deleted at day 1, the item is still visible at day 31, exactly 30 days later, but not
        // one millisecond after that.
        assertTrue(TrashRules.visible(day, 31 * day))
        assertFalse(TrashRules.visible(day, 31 * day + 1))
        // 1 ms short of 30 days still counts as 1 day left, so partial days round up. At 40 days
        // the count stops at 0 instead of going negative.
        assertEquals(1, TrashRules.daysLeft(0, 30 * day - 1))
        assertEquals(0, TrashRules.daysLeft(0, 40 * day))
    }

    private fun dot(last: Last, success: Long, watch: Long, now: Long, configured: Boolean = true) =
        BackupDot.of(configured, last, success, watch, now)

    @Test fun dotPrecedenceAndFourteenDayTolerance() {
        assertEquals(Result(GREEN, Reason.NOT_CONFIGURED), dot(Last.ERROR, 0, 0, 0, configured = false))
        assertEquals(Result(GREEN, Reason.NOT_CONFIGURED), dot(Last.NOT_CONFIGURED, 0, 0, 0))
        assertEquals(Result(RED, Reason.ERROR), dot(Last.ERROR, day, 0, 100 * day))
        // The tolerance runs from the later of the two times: here 10 days, so at day 24 exactly
        // 14 days have passed and the dot turns orange.
        assertEquals(Result(ORANGE, Reason.NOT_SEEN_TOO_LONG), dot(Last.OUT_OF_REACH, 3 * day, 10 * day, 24 * day))
        // With the later time again at day 10, day 24 minus 1 ms is just under 14 days and is
        // tolerated.
        assertEquals(Result(GREEN, Reason.OUT_OF_REACH_TOLERATED), dot(Last.OUT_OF_REACH, 10 * day, 3 * day, 24 * day - 1))
        assertEquals(Result(ORANGE, Reason.WARNING), dot(Last.WARNING, day, 0, 2 * day))
        assertEquals(Result(GREEN, Reason.OK), dot(Last.OK, 0, 0, 100 * day))
    }

    @Test fun reminderAndUnseenDays() {
        assertFalse(BackupDot.reminderDue(true, day, 100 * day))
        assertFalse(BackupDot.reminderDue(false, 0, 100 * day))
        // Due 30 days after the success at day 1, that is at day 31; 1 ms earlier it is not due.
        // With a zero success time, or with true as the first argument, it is never due in these
        // cases.
        assertTrue(BackupDot.reminderDue(false, day, 31 * day))
        assertFalse(BackupDot.reminderDue(false, day, 31 * day - 1))
        // Counted from the later time (day 2): 14 days minus 1 ms rounds down to 13.
        assertEquals(13L, BackupDot.daysUnseen(day, 2 * day, 16 * day - 1))
        // A time after now gives 0, not a negative count.
        assertEquals(0L, BackupDot.daysUnseen(5 * day, 0, 4 * day))
        assertEquals(0L, BackupDot.daysUnseen(0, 0, 4 * day))
    }
}
