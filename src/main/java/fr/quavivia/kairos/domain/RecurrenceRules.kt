package fr.quavivia.kairos.domain

import fr.quavivia.kairos.data.db.Recurrence
import java.time.LocalDateTime

/** Logique pure de récurrence : calcul de l'occurrence suivante d'une échéance. */
object RecurrenceRules {

    /** Lit une récurrence par son nom, [Recurrence.NONE] si inconnue. */
    fun of(name: String): Recurrence =
        Recurrence.entries.firstOrNull { it.name == name } ?: Recurrence.NONE

    /** Prochaine occurrence de [date] selon [recurrence], ou null si aucune récurrence. */
    fun next(date: LocalDateTime, recurrence: Recurrence): LocalDateTime? = when (recurrence) {
        Recurrence.NONE -> null
        Recurrence.WEEKLY -> date.plusWeeks(1)
        // plusMonths clamps to the month end, and later steps start from the clamped day: Jan 31
        // gives Feb 28, then Mar 28.
        Recurrence.MONTHLY -> date.plusMonths(1)
        Recurrence.YEARLY -> date.plusYears(1)
    }

    /**
     * Première occurrence de [date] postérieure à [after], ou null si aucune récurrence.
     * La boucle est bornée à 10 000 itérations.
     */
    fun nextAfter(
        date: LocalDateTime,
        recurrence: Recurrence,
        after: LocalDateTime,
    ): LocalDateTime? {
        var candidate = next(date, recurrence) ?: return null
        var guard = 0
        // A candidate equal to after is skipped; the result must be strictly later.
        while (candidate.isBefore(after) || candidate.isEqual(after)) {
            // After 10 000 steps the loop stops and the candidate returned may still not be after
            // after.
            if (guard++ >= 10_000) break
            // next returns null only for NONE, which already returned at the start.
            candidate = next(candidate, recurrence)!!
        }
        return candidate
    }
}
