package ch.quavivia.nassync.providers

/** Adresses WebDAV des services connus, et reconnaissance d'une adresse saisie. */
object Providers {
    /** kDrive : un sous-domaine par lecteur (son numéro). */
    fun kdriveUrl(id: String): String = if (id.isEmpty()) "" else "https://$id.connect.kdrive.infomaniak.com"

    const val KOOFR_URL = "https://app.koofr.net/dav/Koofr"

    /**
     * Le numéro du lecteur kDrive dans un texte collé : le numéro seul, l'adresse WebDAV
     * `https://<n>.connect.kdrive…` ou l'adresse web `…/drive/<n>/…` ; null sinon.
     */
    fun kdriveId(text: String): String? {
        val t = text.trim()
        if (t.isNotEmpty() && t.all { it.isDigit() }) return t
        return Regex("""(\d+)\.connect\.kdrive\.""", RegexOption.IGNORE_CASE).find(t)?.groupValues?.get(1)
            ?: Regex("""kdrive.*/drive/(\d+)""", RegexOption.IGNORE_CASE).find(t)?.groupValues?.get(1)
    }

    /** (service, numéro kDrive, adresse pour « autre ») d'une ancienne adresse complète. */
    fun parse(url: String): Triple<Provider, String, String> {
        val u = url.trim()
        kdriveId(u)?.let { return Triple(Provider.KDRIVE, it, "") }
        if (u.contains("koofr", ignoreCase = true)) return Triple(Provider.KOOFR, "", "")
        return Triple(Provider.OTHER, "", u)
    }
}
