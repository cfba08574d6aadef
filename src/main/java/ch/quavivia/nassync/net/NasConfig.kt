package ch.quavivia.nassync.net

/**
 * Ce qu'il faut à [NasClient] : les adresses dans l'ordre d'essai, le dossier de base, le compte,
 * l'ancienne empreinte du certificat entier, les épingles SPKI par adresse et le cran appliqué.
 */
data class NasConfig(
    val urls: List<String>,
    val base: String,
    val user: String,
    val pass: String,
    val pinnedSha256: String = "",
    val pins: Map<String, String> = emptyMap(),
    val level: Int = 1,
)
