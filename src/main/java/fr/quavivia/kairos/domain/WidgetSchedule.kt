package fr.quavivia.kairos.domain

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.temporal.ChronoUnit

/**
 * Cadence de rafraîchissement du widget de l'accueil — métier pur, testable.
 *
 * Repères de la journée :
 * - 00:00 ;
 * - 12:00 · 15:00 · 18:00 ;
 * - début de la fenêtre de notification (startMinutes) ;
 * - la minute qui suit la fin de la fenêtre (endMinutes + 1).
 */
object WidgetSchedule {

    /** Repères de la journée en minutes, bornés à 0..1439, sans doublon, triés. */
    fun boundaries(window: NotificationWindow): List<Int> =
        listOf(0, Impatience.NOON, Impatience.AFTERNOON, Impatience.EVENING, window.startMinutes, window.endMinutes + 1)
            .filter { it in 0..NotificationWindow.LAST_MINUTE }
            .distinctBy { it }
            .sorted()

    /**
     * Prochain repère STRICTEMENT après [now] (ramené à la minute). Après le
     * dernier repère de la journée, c'est minuit le lendemain.
     */
    fun next(now: LocalDateTime, window: NotificationWindow): LocalDateTime {
        // Seconds are ignored: at 12:00:30 n is 720, so the strict comparison yields 15:00, not
        // 12:00.
        val n = now.hour * 60 + now.minute
        // boundaries is sorted, so the first match is the earliest. An endMinutes + 1 of 1440 is
        // filtered out, and midnight the next day covers it.
        val soon = boundaries(window).firstOrNull { it > n }
        return if (soon != null) now.toLocalDate().atTime(LocalTime.of(soon / 60, soon % 60))
        // plus aucun repère aujourd'hui : minuit le lendemain
        else now.toLocalDate().plusDays(1).atStartOfDay()
    }

    /** Jours entiers restants jusqu'à l'événement. */
    fun daysLeft(today: LocalDate, eventDay: LocalDate): Int =
        ChronoUnit.DAYS.between(today, eventDay).toInt()
}
