package fr.quavivia.kairos.data.sync

/** Identifiants d'un certificat serveur pour une approbation explicite. */
data class CertificateInfo(
    val sha256: String,
    val subject: String,
    val issuer: String,
    val notAfter: Long,
)
