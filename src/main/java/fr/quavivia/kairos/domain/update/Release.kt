package fr.quavivia.kairos.domain.update

/** Une version publiée reconnue. */
data class Release(val lot: String, val file: String, val sha256: String, val beta: Boolean)
