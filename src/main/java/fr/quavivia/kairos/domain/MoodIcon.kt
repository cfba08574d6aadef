package fr.quavivia.kairos.domain

/**
 * Icône de Néo présentée par le LANCEUR. `mood == null` = [GLASS] = l'état neutre, pas une humeur.
 *
 * Chaque entrée est une cible d'`activity-alias` (AndroidManifest) : [aliasName] pour l'activer,
 * [resourceName] pour son icône — mêmes noms, par construction.
 */
enum class MoodIcon(val mood: Mood?) {
    /**
     * GLASS is the fallback of forMood; its null mood never matches there, since forMood takes a
     * non-null Mood.
     */
    GLASS(null),
    SERENE(Mood.SERENE),
    IMPATIENT(Mood.IMPATIENT),
    FURIOUS(Mood.FURIOUS),
    DISAPPOINTED(Mood.DISAPPOINTED),
    SLEEPY(Mood.SLEEPY),
    PANICKED(Mood.PANICKED),
    PARTY(Mood.PARTY),
    NIGHT(Mood.NIGHT),
    CALM(Mood.CALM),
    MELT(Mood.MELT),
    ;

    /** Nom de l'`activity-alias` — relatif, préfixé `.`. */
    val aliasName: String get() = ".LauncherMood" + name.lowercase().replaceFirstChar { it.uppercase() }

    /** Ressource de cette icône, résolue par NOM à l'exécution (`ic_launcher_mood_<name>`). */
    val resourceName: String get() = "ic_launcher_mood_" + name.lowercase()

    /**
     * Both names derive from the entry name: PANICKED gives .LauncherMoodPanicked and
     * ic_launcher_mood_panicked, so renaming an entry renames both.
     */
    companion object {
        /** L'icône d'une humeur ; [GLASS] si aucune entrée ne lui correspond. */
        fun forMood(mood: Mood): MoodIcon = entries.firstOrNull { it.mood == mood } ?: GLASS

        /** L'icône d'un nom d'alias ; null pour un nom inconnu. */
        fun ofAlias(alias: String): MoodIcon? = entries.firstOrNull { it.aliasName == alias }
    }
}
