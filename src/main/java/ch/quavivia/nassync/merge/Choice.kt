package ch.quavivia.nassync.merge

/** Réponse à un conflit : ma version, l'autre, ou les deux. */
enum class Choice { MINE, THEIRS, BOTH }
