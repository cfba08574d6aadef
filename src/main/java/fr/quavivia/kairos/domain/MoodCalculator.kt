package fr.quavivia.kairos.domain

import fr.quavivia.kairos.data.db.Priority

/**
 * Horloge **interne** — déterministe, recalculable. Ne dépend que du temps ([EventProgress.eventAt]),
 * de l'avancement des tâches, du niveau d'impatience et de l'activité (`lastActivityAt`).
 */
object MoodCalculator {

    /**
     * Milliseconds in an hour; 36 * HOUR = 129_600_000.
     */
    private const val HOUR = 3_600_000L

    /** Fenêtre « événement imminent » (36 h) : au-delà, un rendez-vous lointain ne panique pas. */
    const val PANIC_WINDOW_MS = 36 * HOUR

    /** Inactivité au-delà de laquelle Néo somnole (72 h). */
    const val SLEEPY_AFTER_MS = 72 * HOUR

    // Priorité d'agrégation : le « pire » état l'emporte. Repli = [Mood.SERENE] ou [Mood.PARTY].
    private val severity = listOf(
        Mood.PANICKED,
        Mood.FURIOUS,
        Mood.DISAPPOINTED,
        Mood.IMPATIENT,
        Mood.SLEEPY,
    )

    /**
     * Humeur de Néo pour [event] à l'instant [now].
     *
     * @param lastActivityAt horodatage Unix ms de la dernière activité (null = aucune, jamais de somnolence).
     * @param impatience niveau d'impatience, par défaut [Impatience.levelNow]. Face à un retard :
     *   1 → IMPATIENT ; 3 et plus → FURIOUS ; 2 → FURIOUS si une tâche en retard est prioritaire,
     *   DISAPPOINTED si une étape passée a toutes ses tâches cochées, sinon IMPATIENT.
     */
    fun moodFor(
        event: EventProgress,
        now: Long,
        lastActivityAt: Long?,
        impatience: Int = Impatience.levelNow(now),
    ): Mood {
        // This is checked before PARTY because with no tasks, 0 == 0 would otherwise mean PARTY.
        if (event.total == 0) return Mood.SERENE            // aucune tâche : calme plat
        if (event.done == event.total) return Mood.PARTY    // tout coché

        // Panique de derniers préparatifs : événement imminent ET sans le moindre progrès.
        // Elle passe avant le retard et l'inactivité.
        val imminent = event.eventAt > now && event.eventAt - now <= PANIC_WINDOW_MS
        // An event at or before now is never imminent, and a single done task is enough to avoid
        // panic.
        if (imminent && event.done == 0) return Mood.PANICKED

        // Retard : tâches non cochées des étapes dont le déclenchement est passé.
        val passed = event.milestones.filter { it.triggerAt <= now }
        // A milestone triggering exactly at now already counts as passed.
        val late = passed
            .flatMap { it.tasks }
            .filter { !it.done }
        if (late.isNotEmpty()) {
            // There is no else branch, so impatience 0 or below ignores lateness and falls through
            // to the idle check.
            when {
                impatience >= 3 -> return Mood.FURIOUS
                impatience == 1 -> return Mood.IMPATIENT
                // Only impatience 2 reaches this branch.
                impatience > 1 -> return if (late.any { it.priority >= Priority.HIGH }) Mood.FURIOUS
                    else if (passed.any { it.tasks.isNotEmpty() && it.tasks.all { t -> t.done } })
                        // Une étape passée entièrement cochée : Néo déplore le reste.
                        Mood.DISAPPOINTED
                    else Mood.IMPATIENT
            }
        }

        // Inactivité : si rien depuis [SLEEPY_AFTER_MS], Néo dort.
        val idleSinceMs = lastActivityAt?.let { now - it }
        // A null or future lastActivityAt never sleeps; exactly 72 h of idleness does.
        if (idleSinceMs != null && idleSinceMs >= SLEEPY_AFTER_MS) return Mood.SLEEPY

        return Mood.SERENE
    }

    /**
     * Humeur GLOBALE : agrège les humeurs des événements **encore à venir** par priorité de sévérité
     * « panique en premier ». Si aucune humeur contraignante :
     * - [Mood.PARTY] si le prochain événement à venir ayant des tâches est à 100 % ;
     * - sinon [Mood.SERENE].
     * Les événements passés ([EventProgress.eventAt] ≤ [now]) sont exclus.
     */
    fun globalMood(
        events: List<EventProgress>,
        now: Long,
        lastActivityAt: Long?,
        impatience: Int = Impatience.levelNow(now),
    ): Mood {
        // The ascending sort lets firstOrNull below pick the nearest event; with no upcoming event
        // the result is SERENE.
        val upcoming = events.filter { it.eventAt > now }.sortedBy { it.eventAt }
        val moods = upcoming.map { moodFor(it, now, lastActivityAt, impatience) }.toSet()
        // SERENE and PARTY are absent from severity, so they fall through to the check below.
        val worst = severity.firstOrNull { it in moods }
        if (worst != null) return worst
        // Aucune humeur contraignante → fête si le prochain à venir avec des tâches est à 100 %.
        return if (upcoming.firstOrNull { it.total > 0 }?.let { it.done == it.total } == true)
            Mood.PARTY else Mood.SERENE
    }
}
