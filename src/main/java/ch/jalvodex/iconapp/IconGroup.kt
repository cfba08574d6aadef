package ch.jalvodex.iconapp

/** Groupe d'une icône : l'habituelle, une icône de saison ou d'humeur. */
enum class IconGroup { USUAL, SEASON, MOOD }
