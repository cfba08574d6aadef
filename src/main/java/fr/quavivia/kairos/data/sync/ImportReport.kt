package fr.quavivia.kairos.data.sync

/**
 * events and message default to zero and empty, so a bare failure needs only ok.
 */
data class ImportReport(
    val ok: Boolean,
    val events: Int = 0,
    val message: String = "",
    /** Vrai s'il manque la phrase de synchronisation pour lire le fichier. */
    val needsPassphrase: Boolean = false,
)
