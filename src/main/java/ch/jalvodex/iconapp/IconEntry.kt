package ch.jalvodex.iconapp

/** Une ligne de la table des icônes : l'alias, son groupe, sa clé (saison ou humeur) et son nom lisible. */
data class IconEntry(val alias: String, val group: IconGroup, val key: String, val label: String)
