package fr.quavivia.kairos.domain

import java.time.LocalDate
import java.time.Month

/**
 * Birthday rules.
 */
object Birthday {

    /**
     * The month check must run first because Month.of throws outside 1..12. February allows 29
     * here in any year.
     */
    fun isValid(day: Int, month: Int): Boolean =
        month in 1..12 && day in 1..Month.of(month).maxLength()

    /** Maximum number of days in the month (29 for February). */
    fun maxDay(month: Int): Int = Month.of(month).maxLength()

    /**
     * Did this birthday fall today? If the birthday is February 29th and the
     * year is not a leap year, it falls on February 28th instead.
     */
    fun isToday(day: Int, month: Int, date: LocalDate): Boolean {
        if (!isValid(day, month)) return false
        // In a non-leap year, a February 29 birthday matches February 28.
        if (day == 29 && month == 2 && !date.isLeapYear) {
            return date.monthValue == 2 && date.dayOfMonth == 28
        }
        return date.monthValue == month && date.dayOfMonth == day
    }

    /** Gift due on the birthday, once per year, if easter eggs are enabled. */
    fun isGiftDue(day: Int, month: Int, shownYear: Int, easterEggs: Boolean, date: LocalDate): Boolean =
        easterEggs && shownYear != date.year && isToday(day, month, date)
}
