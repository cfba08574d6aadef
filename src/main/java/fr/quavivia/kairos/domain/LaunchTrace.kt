package fr.quavivia.kairos.domain

/**
 * Logique pure de la trace des lancements et des sorties, isolée de toute I/O.
 */
object LaunchTrace {
    // Valeurs ApplicationExitInfo.REASON_*, gardées en entiers.
    private val REASONS = mapOf(
        0 to "UNKNOWN",
        1 to "EXIT_SELF",
        2 to "SIGNALED",
        3 to "LOW_MEMORY",
        4 to "CRASH",
        5 to "CRASH_NATIVE",
        6 to "ANR",
        7 to "INITIALIZATION_FAILURE",
        8 to "PERMISSION_CHANGE",
        9 to "EXCESSIVE_RESOURCE_USAGE",
        10 to "USER_REQUESTED",
        11 to "USER_STOPPED",
        12 to "DEPENDENCY_DIED",
        13 to "OTHER",
        14 to "FREEZER",
        15 to "PACKAGE_STATE_CHANGE",
        16 to "PACKAGE_UPDATED",
    )

    /**
     * Le point d'entrée sous son alias (nom de classe sans le [namespace]), ou null
     * s'il est vide, s'il est l'activité principale ou hors du [namespace].
     */
    fun aliasOf(componentClass: String?, namespace: String, mainActivityClass: String): String? =
        if (componentClass != null && componentClass.isNotBlank() && componentClass != mainActivityClass &&
            componentClass.startsWith("$namespace.")
        ) {
            // The leading dot is kept: namespace "a.b" and class "a.b.LauncherWinter" give
            // ".LauncherWinter", in the form of the LauncherChoice prefixes.
            componentClass.removePrefix(namespace)
        } else {
            // Blank input, the main activity and classes outside the namespace all end here.
            null
        }

    /**
     * Une sortie n'est rapportée qu'une fois : seulement si elle est postérieure
     * à la dernière écriture.
     */
    fun isNew(exitAt: Long, lastWrittenAt: Long): Boolean = exitAt > lastWrittenAt

    /**
     * Codes missing from the table give, for example, "reason 42" instead of failing.
     */
    fun reasonName(reason: Int): String = REASONS[reason] ?: "reason $reason"
}
