package ch.jalvodex.iconapp

/** Ce que l'appli hôte fournit à `IconSwitcher`. */
interface IconHost {
    /** Le paquet des alias (les alias de la table s'y ajoutent tels quels). */
    val aliasPackage: String
    val table: List<IconEntry>

    /** Vrai quand aucun changement non forcé ne doit avoir lieu maintenant. */
    fun forbiddenNow(): Boolean

    /** Faux : seule l'icône habituelle reste. */
    fun enabled(): Boolean
    fun season(): String?
    fun mood(): String?

    /** Journal de l'hôte ; [level] vaut 'I' ou 'W'. */
    fun log(level: Char, line: String)
}
