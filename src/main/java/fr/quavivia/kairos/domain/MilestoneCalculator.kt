package fr.quavivia.kairos.domain

import fr.quavivia.kairos.data.db.OffsetUnit
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters

/**
 * Pure calcul (sans Android) : quand déclencher quels jalons.
 *
 * Ancrage :
 * - En jours / semaines / mois : à l'heure personnalisée si elle est fournie ; sinon J-0 tombe
 *   dayOffsetMinutes avant l'échéance, J-1 à eveMinutes, et le reste à defaultMinutes.
 * - Les jalons en heures / minutes : déclenchés à (échéance − n), à l'heure exacte.
 * - Les jalons calendaires (jour de semaine / week-end) : à la première date cible,
 *   à l'heure personnalisée ou à defaultMinutes.
 */
object MilestoneCalculator {

    /**
     * Unknown or misspelled names fall back to DAYS rather than failing.
     */
    fun unitOf(name: String): OffsetUnit =
        OffsetUnit.entries.find { it.name == name } ?: OffsetUnit.DAYS

    fun isCalendar(unit: OffsetUnit) =
        unit == OffsetUnit.WEEKDAY || unit == OffsetUnit.WEEKEND

    /**
     * Cible d'un jalon calendaire : première date, dernière date, et un drapeau
     * (échéance en week-end, ou jour cible pas avant le jour de l'échéance dans la semaine).
     */
    fun calendarTarget(event: LocalDate, unit: OffsetUnit, isoDay: Int): CalendarTarget {
        if (unit == OffsetUnit.WEEKEND) {
            val isEveSat = event.dayOfWeek == DayOfWeek.SATURDAY || event.dayOfWeek == DayOfWeek.SUNDAY
            // previous() is strictly before, so a Sunday event steps back a week first; both
            // Saturday 13 and Sunday 14 give Saturday 6.
            val baseSat = event.minusWeeks(if (event.dayOfWeek == DayOfWeek.SUNDAY) 1 else 0)
                .with(TemporalAdjusters.previous(DayOfWeek.SATURDAY))
            return CalendarTarget(baseSat, baseSat.plusDays(1), isEveSat)
        }
        // amount carries the ISO weekday here (1 = Monday); out-of-range values are clamped.
        val day = DayOfWeek.of(isoDay.coerceIn(1, 7))
        // A target weekday equal to the event's lands a full week earlier, since previous()
        // excludes the event date.
        val date = event.with(TemporalAdjusters.previous(day))
        val isEve = day.value >= event.dayOfWeek.value
        return CalendarTarget(date, date, isEve)
    }

    fun triggerTime(
        event: LocalDateTime,
        amount: Int,
        unit: OffsetUnit,
        customTimeMinutes: Int?,
        config: ReminderConfig,
    ): LocalDateTime = when (unit) {
        OffsetUnit.DAYS, OffsetUnit.WEEKS, OffsetUnit.MONTHS -> {
            val targetDate: LocalDate = when (unit) {
                OffsetUnit.DAYS -> event.toLocalDate().minusDays(amount.toLong())
                OffsetUnit.WEEKS -> event.toLocalDate().minusWeeks(amount.toLong())
                else -> event.toLocalDate().minusMonths(amount.toLong())
            }
            val time = when {
                customTimeMinutes != null -> timeOf(customTimeMinutes)
                // Same-day milestone returns straight out of triggerTime as an exact offset before
                // the event, ignoring the date and time below.
                unit == OffsetUnit.DAYS && amount == 0 ->
                    return event.minusMinutes(config.dayOffsetMinutes.toLong())
                unit == OffsetUnit.DAYS && amount == 1 -> timeOf(config.eveMinutes)
                else -> timeOf(config.defaultMinutes)
            }
            targetDate.atTime(time)
        }
        OffsetUnit.MINUTES -> event.minusMinutes(amount.toLong())
        OffsetUnit.HOURS -> event.minusHours(amount.toLong())
        OffsetUnit.WEEKDAY, OffsetUnit.WEEKEND -> {
            val target = calendarTarget(event.toLocalDate(), unit, amount)
            target.first.atTime(timeOf(customTimeMinutes ?: config.defaultMinutes))
        }
    }

    fun triggerMillis(
        eventMillis: Long,
        amount: Int,
        unitName: String,
        customTimeMinutes: Int?,
        config: ReminderConfig,
        zone: ZoneId = ZoneId.systemDefault(),
    ): Long {
        val event = Instant.ofEpochMilli(eventMillis).atZone(zone).toLocalDateTime()
        val trigger = triggerTime(event, amount, unitOf(unitName), customTimeMinutes, config)
        // A local time in a DST gap or overlap is resolved by atZone, so it can shift from the
        // computed wall time.
        return trigger.atZone(zone).toInstant().toEpochMilli()
    }

    /** Durée approximative (minutes) avant l'échéance. */
    fun approximateMinutes(amount: Int, unit: OffsetUnit): Long = when (unit) {
        OffsetUnit.DAYS -> amount * 24L * 60
        OffsetUnit.WEEKS -> amount * 7 * 1440L
        OffsetUnit.MINUTES -> amount.toLong()
        OffsetUnit.HOURS -> amount * 60L
        // Calendar milestones ignore amount and count as one week.
        OffsetUnit.WEEKDAY, OffsetUnit.WEEKEND -> 7 * 24 * 60L
        // Months are taken as 30 days.
        OffsetUnit.MONTHS -> amount * 30 * 1440L
    }

    /**
     * Out-of-range input is clamped: 1500 gives 23:00, negative values give 00:00.
     */
    fun timeOf(minutes: Int): LocalTime =
        LocalTime.of((minutes / 60).coerceIn(0, 23), (minutes % 60).coerceIn(0, 59))
}
