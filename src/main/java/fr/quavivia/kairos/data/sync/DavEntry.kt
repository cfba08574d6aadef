package fr.quavivia.kairos.data.sync

/** Une ressource WebDAV listée. */
data class DavEntry(
    val name: String,
    val isFolder: Boolean,
    val lastModified: Long = 0L,
)
