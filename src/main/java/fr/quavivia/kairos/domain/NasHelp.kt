package fr.quavivia.kairos.domain

/**
 * Les sujets d'aide NAS : chaque sujet connaît son ancre dans la page du guide, et [url] en fait
 * l'adresse complète.
 */
object NasHelp {
    /**
     * Every anchor here appears in PUBLISHED.
     */
    enum class Topic(val anchor: String) {
        START("ouvrir-synchro"),
        FORM("adresse"),
        ACCOUNT("compte-dossier"),
        CERTIFICATE("certificat"),
        TROUBLE("soucis"),
        OUT_OF_REACH("pas-de-reponse"),
        BACKUPS("sauvegarde-nas"),
        RESTORE("restaurer"),
        ;
    }

    /** La page du guide. */
    const val GUIDE = "https://help.example/nas.html"

    /** Les ancres publiées dans la page du guide. */
    val PUBLISHED = setOf(
        "synology-1",
        "webdav",
        "webdav-https",
        "compte-dossier",
        "adresse-nas",
        "synology-2",
        "ouvrir-synchro",
        "adresse",
        "certificat",
        "crans",
        "synology-3",
        "vpn-serveur",
        "ddns",
        "port-box",
        "vpn-telephone",
        "vpn-appli",
        "autres",
        "sans-nas",
        "soucis",
        "pas-de-reponse",
        "pas-webdav",
        "http-refuse",
        "certificat-change",
        "sauvegarde-nas",
        "restaurer",
    )

    /**
     * An empty anchor yields GUIDE alone, with no trailing #; otherwise RESTORE gives GUIDE
     * followed by #restaurer. No current topic has an empty anchor.
     */
    fun url(topic: Topic): String =
        if (topic.anchor.isEmpty()) GUIDE else "$GUIDE#${topic.anchor}"
}
