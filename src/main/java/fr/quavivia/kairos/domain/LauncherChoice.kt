package fr.quavivia.kairos.domain

/**
 * Choix de l'alias d'icône du lanceur : par saison ou par humeur.
 */
object LauncherChoice {
    /** Préfixes des deux familles d'alias. */
    const val SEASON_PREFIX = ".Launcher"
    /**
     * This starts with SEASON_PREFIX, so only isMoodAlias tells the two families apart.
     */
    const val MOOD_PREFIX = ".LauncherMood"

    /** Délai minimal entre deux changements d'icône, en millisecondes. */
    const val GUARD_MS = 60_000L

    /**
     * Alias d'une saison : `.Launcher<Saison>`.
     */
    fun seasonAlias(season: Season): String =
        SEASON_PREFIX + season.name.lowercase().replaceFirstChar { it.uppercase() }

    fun isMoodAlias(alias: String): Boolean = alias.startsWith(MOOD_PREFIX)

    /**
     * Alias de l'humeur de l'écran si l'icône d'humeur est activée, sinon celui
     * de la saison.
     */
    fun target(moodIconOn: Boolean, season: Season, screenMood: Mood): String =
        if (moodIconOn) MoodIcon.forMood(screenMood).aliasName else seasonAlias(season)

    /**
     * Changement dû si la cible diffère de l'alias courant : toujours s'il est forcé,
     * sinon seulement au passage nocturne ou pour un alias d'humeur, et au plus une
     * fois par [GUARD_MS].
     */
    fun switchDue(
        current: String,
        target: String,
        lastChangeAt: Long,
        now: Long,
        force: Boolean,
        nightly: Boolean,
    ): Boolean {
        // This check runs before force, so forcing the current alias changes nothing.
        if (current == target) return false
        if (force) return true
        if (!nightly && !isMoodAlias(current) && !isMoodAlias(target)) return false
        // A switch is blocked only when 0 to 59 999 ms have passed. A negative gap, after the
        // clock moves back, lets it through.
        return now - lastChangeAt !in 0 until GUARD_MS
    }
}
