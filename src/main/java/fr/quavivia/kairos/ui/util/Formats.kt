package fr.quavivia.kairos.ui.util

import android.content.Context
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.db.MilestoneEntity
import fr.quavivia.kairos.data.db.OffsetUnit
import fr.quavivia.kairos.domain.CalendarTarget
import fr.quavivia.kairos.domain.MilestoneCalculator
import java.text.NumberFormat
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.format.TextStyle
import java.time.temporal.ChronoUnit
import java.util.Locale

/**
 * Mise en forme (dates, heures, décomptes, libellés de jalons) dans la locale de
 * l'appareil. Les libellés non vides sont affichés tels quels.
 */
object Formats {

    fun locale(context: Context): Locale {
        val locales = context.resources.configuration.locales
        // An empty locale list falls back to the JVM default locale.
        return if (locales.isEmpty) Locale.getDefault() else locales[0]
    }

    /**
     * Uses the current system zone on every call, so output follows zone changes.
     */
    private fun local(millis: Long) =
        Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDateTime()

    /** Date + heure, selon le format de R.string.format_date_time. */
    fun dateTime(context: Context, millis: Long): String =
        DateTimeFormatter.ofPattern(context.getString(R.string.format_date_time), locale(context))
            .format(local(millis))

    /** Readable date (medium localized style). */
    fun date(context: Context, millis: Long): String =
        DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
            .withLocale(locale(context))
            .format(local(millis))

    /** Readable long date, using R.string.format_long_date. */
    fun longDate(context: Context, millis: Long): String =
        DateTimeFormatter.ofPattern(context.getString(R.string.format_long_date), locale(context))
            .format(local(millis))

    /** Heure courte localisée. */
    fun time(context: Context, millis: Long): String =
        DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
            .withLocale(locale(context))
            .format(local(millis))

    /** Heure courte d'un moment de la journée, donné en minutes. */
    fun timeOfDay(context: Context, minutes: Int): String =
        DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
            .withLocale(locale(context))
            .format(MilestoneCalculator.timeOf(minutes))

    /** Month + year, capitalized, in the device language. */
    fun monthYear(context: Context, date: LocalDate): String {
        val loc = locale(context)
        // LLLL is the standalone month name. Some locales give it in lowercase, hence the
        // capitalized first letter.
        return DateTimeFormatter.ofPattern("LLLL yyyy", loc).format(date)
            .replaceFirstChar { it.titlecase(loc) }
    }

    /**
     * Décompte lisible jusqu'à la cible : « maintenant » (moins d'une minute),
     * minutes (moins d'1 h), heures (même jour), demain, jours à venir ; une fois
     * la cible passée : aujourd'hui, ou nombre de jours écoulés.
     */
    fun countdown(context: Context, now: Long, target: Long): String {
        val r = context.resources
        val diff = target - now
        val today = local(now).toLocalDate()
        val targetDate = local(target).toLocalDate()
        // Counts calendar days in the system zone, not 24-hour spans. At 23:30, a target at 01:00
        // the next day gives deltaDays = 1.
        val deltaDays = ChronoUnit.DAYS.between(today, targetDate).toInt()
        return when {
            // Negative diffs skip every future branch and land on the two past-target cases at the
            // end.
            diff in 0 until 60_000 -> context.getString(R.string.countdown_now)
            diff > 0 && diff < 3_600_000 -> {
                // Truncated, so m is 1 to 59 here. For example, 119,999 ms shows 1 minute.
                val m = (diff / 60_000).toInt()
                r.getQuantityString(R.plurals.countdown_minutes, m, m)
            }
            // Only reached with diff of at least one hour, on the same calendar day. Hours are
            // truncated, so 90 minutes shows 1 hour.
            diff > 0 && deltaDays == 0 -> {
                val h = (diff / 3_600_000).toInt().coerceAtLeast(1)
                r.getQuantityString(R.plurals.countdown_hours, h, h)
            }
            // A future target on the next calendar date reads "tomorrow" even if it is only 70
            // minutes away, across midnight.
            diff > 0 && deltaDays == 1 -> context.getString(R.string.countdown_tomorrow)
            diff > 0 -> r.getQuantityString(R.plurals.countdown_days, deltaDays, deltaDays)
            deltaDays == 0 -> context.getString(R.string.countdown_today_passed)
            else -> r.getQuantityString(R.plurals.countdown_days_ago, -deltaDays, -deltaDays)
        }
    }

    /** Libellé d'un jalon : libellé fourni, sinon derivé de l'offset, localisé. */
    fun milestoneLabel(context: Context, label: String, amount: Int, unitName: String): String {
        if (label.isNotBlank()) return label
        val r = context.resources
        return when (MilestoneCalculator.unitOf(unitName)) {
            // An offset of 1 day reads as "eve". Negative offsets count days after, with the count
            // passed as a positive number.
            OffsetUnit.DAYS ->
                if (amount == 0) context.getString(R.string.milestone_day_of)
                else if (amount == 1) context.getString(R.string.milestone_eve)
                else if (amount < 0) context.getString(R.string.milestone_after_days, -amount)
                else context.getString(R.string.milestone_days, amount)
            OffsetUnit.WEEKS -> r.getQuantityString(R.plurals.milestone_weeks, amount, amount)
            OffsetUnit.MONTHS -> r.getQuantityString(R.plurals.milestone_months, amount, amount)
            OffsetUnit.HOURS -> r.getQuantityString(R.plurals.milestone_hours, amount, amount)
            OffsetUnit.MINUTES -> r.getQuantityString(R.plurals.milestone_minutes, amount, amount)
            // For WEEKDAY, amount holds the ISO day number, not a count.
            OffsetUnit.WEEKDAY -> context.getString(
                R.string.milestone_weekday, dayName(context, amount)
            )
            OffsetUnit.WEEKEND -> context.getString(R.string.milestone_weekend)
        }
    }

    /** Localized day name, capitalized (iso 1 = Monday .. 7 = Sunday). */
    private fun dayName(context: Context, isoDay: Int): String {
        val loc = locale(context)
        // Out-of-range days are clamped, so 0 becomes Monday and 9 becomes Sunday.
        return DayOfWeek.of(isoDay.coerceIn(1, 7))
            .getDisplayName(TextStyle.FULL_STANDALONE, loc)
            .replaceFirstChar { it.titlecase(loc) }
    }

    /**
     * Concrete date(s) targeted by a calendar milestone, ex "4 jan", "4-10 jan"
     * or "28 jan-3 feb".
     */
    private fun calendarDates(context: Context, target: CalendarTarget): String {
        val fmt = DateTimeFormatter.ofPattern("d MMM", locale(context))
        return when {
            target.first == target.last -> fmt.format(target.first)
            // In the same month, only the day of the first date is printed before the full last
            // date, as in "4-10 jan".
            target.first.month == target.last.month ->
                "${target.first.dayOfMonth}-${fmt.format(target.last)}"
            else -> "${fmt.format(target.first)}-${fmt.format(target.last)}"
        }
    }

    /**
     * Libellé d'un choix de jour de rappel : pour les unités calendaires, le
     * libellé avec la ou les dates cibles dès que l'événement est connu ;
     * sinon le nom de l'unité.
     */
    fun timingChoice(context: Context, unit: OffsetUnit, isoDay: Int, eventDateTime: Long?): String {
        if (!MilestoneCalculator.isCalendar(unit)) return unitName(context, unit)
        // The blank label forces a derived label, and isoDay is passed as the offset amount.
        val label = milestoneLabel(context, "", isoDay, unit.name)
        if (eventDateTime == null) return label
        val event = Instant.ofEpochMilli(eventDateTime).atZone(ZoneId.systemDefault())
            .toLocalDate()
        val target = MilestoneCalculator.calendarTarget(event, unit, isoDay)
        val date = calendarDates(context, target)
        // previousWeek selects a separate string, so the user sees that the dates fall in the week
        // before the event.
        val resId =
            if (target.previousWeek) R.string.milestone_choice_previous_week
            else R.string.milestone_choice_date
        return context.getString(resId, label, date)
    }

    fun milestoneLabel(context: Context, m: MilestoneEntity): String =
        milestoneLabel(context, m.label, m.offsetAmount, m.offsetUnit)

    /** Libellé humain d'une unité. */
    fun unitName(context: Context, unit: OffsetUnit): String = context.getString(
        when (unit) {
            OffsetUnit.DAYS -> R.string.unit_days
            OffsetUnit.WEEKS -> R.string.unit_weeks
            OffsetUnit.MONTHS -> R.string.unit_months
            OffsetUnit.HOURS -> R.string.unit_hours
            OffsetUnit.MINUTES -> R.string.unit_minutes
            OffsetUnit.WEEKDAY -> R.string.unit_weekday
            // Weekend reuses the milestone label as its unit name.
            OffsetUnit.WEEKEND -> R.string.milestone_weekend
        }
    )

    /** Durée lisible : en minutes, en heures, ou en heures et minutes. */
    fun duration(context: Context, minutes: Int): String = when {
        // 45 gives minutes, 120 gives "2" hours, and 90 gives 1 hour and 30 minutes.
        minutes < 60 -> context.getString(R.string.duration_minutes, minutes)
        minutes % 60 == 0 -> context.getString(R.string.duration_hours, minutes / 60)
        else -> context.getString(R.string.duration_hours_minutes, minutes / 60, minutes % 60)
    }

    /** Formats an amount in cents as a localized number with 2 decimals. */
    fun money(context: Context, cents: Long): String =
        NumberFormat.getNumberInstance(locale(context)).apply {
            // 12345 cents formats as 123.45, with the separators of the locale.
            minimumFractionDigits = 2
            maximumFractionDigits = 2
        }.format(cents / 100.0)
}
