package fr.quavivia.kairos.domain

import java.time.LocalDate

/**
 * Range of days to display, from [first] to [last], and whether it is the previous week.
 */
data class CalendarTarget(
    val first: LocalDate,
    val last: LocalDate,
    val previousWeek: Boolean,
)
