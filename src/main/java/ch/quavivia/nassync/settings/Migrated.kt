package ch.quavivia.nassync.settings

/**
 * Résultat de la conversion des réglages d'une ancienne app : les réglages, le nom de l'appareil,
 * les mots de passe déjà scellés (NAS, et par service), le compte-rendu, et si une saisie manque.
 */
data class Migrated(
    val settings: Settings,
    val deviceName: String,
    val sealedPass: String,
    val sealedServicePass: Map<String, String>,
    val report: List<String>,
    val needsInput: Boolean,
)
