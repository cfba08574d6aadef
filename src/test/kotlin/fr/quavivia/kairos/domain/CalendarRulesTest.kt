/*
 * Checks the date rules in SeasonCalendar, RecurrenceRules, Birthday and WidgetSchedule against
 * hand-worked dates. The Easter dates feed the seasons, since Holy Week ranges move with Easter.
 * The recurrence cases show month-end clamping carried through repeated steps, and the bounded
 * search for the next occurrence. The widget cases list the minute boundaries of a
 * NotificationWindow and the next refresh after a given time.
 */
package fr.quavivia.kairos.domain

import fr.quavivia.kairos.data.db.Recurrence.*
import org.junit.Assert.*
import org.junit.Test
import java.time.LocalDate
import java.time.LocalDateTime

class CalendarRulesTest {
    private fun d(y: Int, m: Int, day: Int) = LocalDate.of(y, m, day)

    @Test fun easterFollowsTheGregorianComputus() {
        // The cases include 22 March and 25 April, the earliest and latest dates Easter can fall
        // on.
        assertEquals(listOf(d(2000, 4, 23), d(2024, 3, 31), d(2025, 4, 20), d(2038, 4, 25), d(2285, 3, 22)),
            listOf(2000, 2024, 2025, 2038, 2285).map(SeasonCalendar::easterSunday))
    }

    /**
     * The text is split on whitespace into date and season pairs. The boundaries are set one day
     * apart, for example 24 March BASE next to 25 March MARCH, and 21 April APRIL (Easter Monday
     * 2025) next to 22 April BASE.
     */
    @Test fun seasonsTakeTheFirstMatchingRange() {
        // 1 April stays MARCH even on Easter Sunday (2018); 25 March 2024 falls in Holy Week.
        val expected = """2018-04-01 MARCH 2024-03-25 APRIL 2025-03-25 MARCH 2025-03-24 BASE 2025-04-12 BASE
            2025-04-13 APRIL 2025-04-21 APRIL 2025-04-22 BASE 2025-01-15 JANUARY 2025-01-16 BASE
            2025-02-06 BASE 2025-02-07 FEBRUARY 2025-02-14 FEBRUARY 2025-05-04 MAY
            2025-06-18 JUNE 2025-06-21 JUNE 2025-07-10 JULY 2025-07-14 JULY 2025-08-01 SWISS
            2025-08-31 AUGUST 2025-09-15 SEPTEMBER 2025-09-16 BASE 2025-10-14 BASE 2025-10-31 OCTOBER
            2025-11-01 NOVEMBER 2025-12-31 DECEMBER""".split(Regex("\\s+")).chunked(2)
            .associate { (date, season) -> LocalDate.parse(date) to Season.valueOf(season) }
        // Comparing whole maps reports every wrong date in one failure.
        assertEquals(expected, expected.mapValues { SeasonCalendar.seasonFor(it.key) })
    }

    private fun dt(y: Int, m: Int, day: Int) = LocalDateTime.of(y, m, day, 10, 0)

    @Test fun recurrenceStepsAndFindsTheFirstStrictlyLaterOccurrence() {
        // The lowercase name is not recognised and falls back to NONE.
        assertEquals(NONE, RecurrenceRules.of("monthly"))
        assertNull(RecurrenceRules.next(dt(2025, 1, 31), NONE))
        // 31 January plus a month clamps to 28 February; 29 February plus a year gives 28 February
        // 2025.
        assertEquals(dt(2025, 2, 28), RecurrenceRules.next(dt(2025, 1, 31), MONTHLY))
        assertEquals(dt(2025, 2, 28), RecurrenceRules.next(dt(2024, 2, 29), YEARLY))
        // Steps chain from the clamped date: 31 Jan to 28 Feb to 28 Mar, so the first date after 1
        // March is the 28th, not the 31st.
        assertEquals(dt(2025, 3, 28), RecurrenceRules.nextAfter(dt(2025, 1, 31), MONTHLY, dt(2025, 3, 1)))
        // A limit equal to an occurrence (8 January) is skipped, so the 15th is returned.
        assertEquals(dt(2025, 1, 15), RecurrenceRules.nextAfter(dt(2025, 1, 1), WEEKLY, dt(2025, 1, 8)))
        // The start itself is never returned: with a limit in the past, the first step (8 January)
        // is the answer.
        assertEquals(dt(2025, 1, 8), RecurrenceRules.nextAfter(dt(2025, 1, 1), WEEKLY, dt(2024, 1, 1)))
        assertNull(RecurrenceRules.nextAfter(dt(2025, 1, 1), NONE, dt(2026, 1, 1)))
        // The loop is bounded: 10 001 weeks on, even if still not past the limit.
        assertEquals(dt(2025, 1, 1).plusWeeks(10_001),
            RecurrenceRules.nextAfter(dt(2025, 1, 1), WEEKLY, dt(2500, 1, 1)))
    }

    @Test fun birthdayOnFebruary29FallsOnThe28thInCommonYears() {
        assertTrue(Birthday.isValid(29, 2))
        assertFalse(Birthday.isValid(30, 2) || Birthday.isValid(31, 4) || Birthday.isValid(1, 13) || Birthday.isValid(0, 1))
        assertTrue(Birthday.isToday(29, 2, d(2025, 2, 28)))
        assertFalse(Birthday.isToday(29, 2, d(2024, 2, 28)))
        assertTrue(Birthday.isToday(29, 2, d(2024, 2, 29)))
        // A gift is due for a 28 February birthday in 2025 only with 2024 as the third argument
        // and true as the fourth. The year 2025 or false gives none.
        assertTrue(Birthday.isGiftDue(28, 2, 2024, true, d(2025, 2, 28)))
        assertFalse(Birthday.isGiftDue(28, 2, 2025, true, d(2025, 2, 28)))
        assertFalse(Birthday.isGiftDue(28, 2, 2024, false, d(2025, 2, 28)))
    }

    @Test fun widgetRefreshesAtTheNextBoundaryOrMidnight() {
        val w = NotificationWindow()
        // Minutes of the default window: midnight, the 09:00 start, 12:00, 15:00, 18:00, and 1261,
        // one minute after the 21:00 end.
        assertEquals(listOf(0, 540, 720, 900, 1080, 1261), WidgetSchedule.boundaries(w))
        // For a window from 12:00 to 23:59, times before its start are dropped, and no
        // end-plus-one entry is listed because it would be 1440.
        assertEquals(listOf(0, 720, 900, 1080), WidgetSchedule.boundaries(NotificationWindow(720, 1439)))
        val day = d(2025, 6, 10)
        // 12:00:30 is past the 12:00 boundary, so the next one is 15:00.
        assertEquals(day.atTime(15, 0), WidgetSchedule.next(day.atTime(12, 0, 30), w))
        // Exactly 21:00 moves on to 21:01; from 21:01 the next refresh is the following midnight.
        assertEquals(day.atTime(21, 1), WidgetSchedule.next(day.atTime(21, 0), w))
        assertEquals(day.plusDays(1).atStartOfDay(), WidgetSchedule.next(day.atTime(21, 1), w))
    }
}
