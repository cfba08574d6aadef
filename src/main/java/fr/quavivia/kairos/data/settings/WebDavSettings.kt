package fr.quavivia.kairos.data.settings

data class WebDavSettings(
    val address: String = "",
    val useHttps: Boolean = true,
    val username: String = "",
    val encryptedPassword: String = "",
    val folder: String = "/kairos", // chemin relatif à la racine DAV
    /**
     * Empreinte SHA-256 du certificat HTTPS épinglé, vide par défaut.
     */
    val pinnedCertSha256: String = "",
) {
    val isConfigured: Boolean get() = address.isNotBlank()
    val baseUrl: String get() = (if (useHttps) "https://" else "http://") + address.trim().trimEnd('/')
    val folderUrl: String get() = baseUrl + "/" + folder.trim().trim('/')
}
