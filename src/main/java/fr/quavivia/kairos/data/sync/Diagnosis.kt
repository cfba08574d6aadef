package fr.quavivia.kairos.data.sync

/** Résultat global du diagnostic, étapes dans l'ordre. */
data class Diagnosis(
    val results: List<DiagnosticResult>,
    /** Certificat à accepter pour poursuivre, s'il y a lieu. */
    val certificateToAccept: CertificateInfo? = null,
    /** Vérification du dossier, s'il y a lieu. */
    val folderCheck: FolderCheck? = null,
) {
    /**
     * An empty result list counts as failure, because all() alone returns true on empty.
     */
    val ok: Boolean get() = results.isNotEmpty() && results.all { it.ok }
}
