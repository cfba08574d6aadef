package ch.jalvodex.iconapp

import android.content.Intent

/** Les règles du point d'entrée : logique pure, utilisée par `TrampolineActivity` et `IconSwitcher`. */
object EntryRules {
    /** Ce qu'il faut faire d'une ancienne tâche de l'appli. */
    enum class Repair { SHOW_IN_RECENTS, REMOVE, NONE }

    /**
     * L'alias (forme courte, `.Xxx`) d'un nom de composant, ou null s'il n'est pas dans [known].
     * Même forme que la liste des alias connus : hors de [pkgPrefix], seul le dernier segment reste.
     */
    fun aliasOf(componentClass: String?, pkgPrefix: String, known: List<String>): String? {
        if (componentClass.isNullOrBlank()) return null
        val short = if (componentClass.startsWith("$pkgPrefix.")) componentClass.removePrefix(pkgPrefix)
        else "." + componentClass.substringAfterLast('.')
        return short.takeIf { it in known }
    }

    /** Vrai si l'icône d'ouverture [entry] est un alias de [all] qui n'est plus l'actuel. */
    fun launchIconRemoved(entry: String?, current: String, all: List<String>): Boolean =
        entry != null && entry in all && entry != current

    /** Niveau ('I' ou 'W') et ligne du journal quand l'icône d'ouverture vient d'être retirée. */
    fun removedLine(label: String, viaEntry: Boolean): Pair<Char, String> =
        if (viaEntry) 'I' to "Icône d'ouverture retirée : $label (ouverte par le relais, tâche gardée)"
        else 'W' to "Icône d'ouverture retirée : $label (ouverte sans le relais, la tâche peut se fermer)"

    /**
     * Une tâche restée sur le relais seul est retirée ; une tâche cachée des récents y revient.
     */
    fun repairFor(baseClass: String?, flags: Int, trampolineClass: String): Repair = when {
        baseClass == null -> Repair.NONE
        baseClass == trampolineClass -> Repair.REMOVE
        flags and Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS != 0 -> Repair.SHOW_IN_RECENTS
        else -> Repair.NONE
    }
}
