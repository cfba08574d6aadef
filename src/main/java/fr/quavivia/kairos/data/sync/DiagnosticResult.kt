package fr.quavivia.kairos.data.sync

/** Résultat de chaque étape de la vérification de connexion. */
data class DiagnosticResult(
    val step: DiagnosticStep,
    val ok: Boolean,
    val detail: String = "",
    /** Cause probable si [ok] = false (dossier parent manquant). */
    val missingParent: Boolean = false,
)
