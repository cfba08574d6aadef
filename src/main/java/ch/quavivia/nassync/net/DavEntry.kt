package ch.quavivia.nassync.net

/** Une entrée d'un listing PROPFIND ; [lastModified] en ms (0 inconnu), [length] -1 inconnu. */
data class DavEntry(
    val name: String,
    val isFolder: Boolean,
    val lastModified: Long,
    val length: Long,
)
