package fr.quavivia.kairos.data.sync

/** Contenu + ETag d'un fichier distant. */
data class DavFile(val bytes: ByteArray, val etag: String?)
