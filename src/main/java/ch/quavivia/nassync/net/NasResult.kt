package ch.quavivia.nassync.net

/** Issue structurée d'un accès au serveur ; [key] est sa forme courte (journal, état, messages). */
sealed class NasResult {
    abstract val key: String

    object Ok : NasResult() {
        override val key get() = "ok"
    }

    /** Serveur hors de portée (réseau, délai, intermédiaire 502-504). */
    data class Unreachable(val why: String) : NasResult() {
        override val key get() = "unreachable"
    }

    /** Identifiants refusés (401/403). */
    data class AuthRefused(val code: Int) : NasResult() {
        override val key get() = "auth"
    }

    /**
     * Certificat ni approuvé par le système ni épinglé pour l'adresse [url] ; [changed] : une
     * empreinte était déjà approuvée (le certificat a changé).
     */
    data class CertUnknown(
        val fingerprint: String,
        val changed: Boolean,
        val subject: String,
        val notAfter: Long,
        val spki: String,
        val issuer: String,
        val url: String,
    ) : NasResult() {
        override val key get() = if (changed) "cert_changed" else "cert"
    }

    /** Autre échec ; [code] : code HTTP, ou code interne négatif (-2 HTTP refusé, -5 disposition…). */
    data class Failed(val detail: String, val code: Int = 0) : NasResult() {
        override val key get() = if (code != 0) "failed_$code" else "failed"
    }
}
