package ch.jalvodex.iconapp

/**
 * Pourquoi on demande un changement d'icône. [forced] passe outre le délai et l'interdiction du
 * moment ; [newVariant] demande une autre variante ; [label] va dans le journal.
 */
data class IconReason(val label: String, val forced: Boolean = false, val newVariant: Boolean = false)
