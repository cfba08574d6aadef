package fr.quavivia.kairos.domain

/**
 * Les RÈGLES de l'humeur affichée : à partir de la [taskMood] déjà calculée et du [MoodContext]
 * observé, dit quel visage Néo exprime. L'ordre des étages est la décision.
 */
object MoodRules {
    /**
     * The first match wins. Calm (step 5) must come before the urgent step, since FURIOUS,
     * DISAPPOINTED and IMPATIENT are in both sets; PANICKED is only urgent, so calm never hides
     * it.
     */
    fun forScreen(taskMood: Mood, c: MoodContext): Mood = when {
        // 1. La bouderie passe avant tout.
        c.pouting -> Mood.POUT
        // 2. Une synchro en cours : Néo travaille.
        c.syncing -> Mood.WORK
        // 3. Hors de la fenêtre : la nuit.
        !c.window.contains(c.minuteOfDay) -> Mood.NIGHT
        // 4. Des tâches restent sur la journée affichée.
        c.dayWithTasksLeft -> Mood.MELT
        // 5. Au calme, un retard ne s'affiche pas.
        c.calm && taskMood in lateMoods -> Mood.CALM
        // 6. Les humeurs urgentes restent telles quelles.
        taskMood in urgentMoods -> taskMood
        // 7. Sinon : erreur de synchro, somnolence, calme, puis l'humeur brute.
        c.realSyncError -> Mood.WORRY
        // This is tested before calm, so calm never hides sleepiness.
        taskMood == Mood.SLEEPY -> Mood.SLEEPY
        c.calm -> Mood.CALM
        else -> taskMood
    }

    /** Humeurs de retard, effacées par le calme. */
    private val lateMoods = setOf(Mood.IMPATIENT, Mood.FURIOUS, Mood.DISAPPOINTED)

    /** Humeurs urgentes, qui l'emportent sur l'erreur de synchro, la somnolence et le calme. */
    private val urgentMoods = setOf(Mood.PANICKED, Mood.FURIOUS, Mood.DISAPPOINTED, Mood.IMPATIENT)
}
