package ch.quavivia.nassync.guard

/**
 * Garde-fou des effacements : une purge importante (plus de la moitié d'un dossier, ou au moins
 * [MANY] fichiers d'un coup) attend la confirmation de l'utilisateur. Un seul fichier passe toujours.
 */
object DeleteGuard {
    const val MANY = 10

    /** Ce qu'on montre pour confirmer : combien, sur combien, et quelques noms. */
    class Check(val toDelete: Int, val inFolder: Int, val examples: List<String>)

    fun needsConfirm(toDelete: Int, inFolder: Int): Boolean =
        toDelete > 1 && (toDelete >= MANY || toDelete * 2 > inFolder)
}
