package fr.quavivia.kairos.data.update

/** Résultat de la vérification d'un code. */
enum class CodeResult { OK, UNKNOWN, UNREACHABLE }
