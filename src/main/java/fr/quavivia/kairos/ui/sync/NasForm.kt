package fr.quavivia.kairos.ui.sync

import fr.quavivia.kairos.data.sync.NasAddress

/**
 * État du formulaire de connexion NAS — logique **WebDAV** (choix du protocole,
 * mot de passe write-only, **navigateur de dossiers** et **rotation des dumps**).
 * L'adresse est saisie en champs (IP, port, chemin). Le dossier de travail
 * ([folder], `/kairos` par défaut) est modifiable via le navigateur.
 */
data class NasForm(
    val address: String = "",
    /** Port saisi — par défaut celui du HTTPS. */
    val port: String = NasAddress.defaultPort(true),
    /** Chemin d'administration optionnel ; vide = racine du point de montage WebDAV. */
    val path: String = "",
    /** HTTPS par défaut ; décoché → HTTP clair. */
    val useHttps: Boolean = true,
    val username: String = "",
    /** Nouveau mot de passe à enregistrer. Vide = conserver l'existant. */
    val newPassword: String = "",
    /** Un mot de passe est déjà enregistré. */
    val hasPassword: Boolean = false,
    /** Dossier de travail (segments relatifs, ex. `/kairos/perso`), `/` = racine. */
    val folder: String = "/kairos",
    /** Nombre de dumps conservés par projet. */
    val rotation: Int = 10,
    val loaded: Boolean = false,
) {
    /** L'adresse NAS est complète (IP + port valides). */
    val canConnect get() = NasAddress.isValidIp(address) && NasAddress.isValidPort(port)

    /** URL brute reconstituée (port + chemin + scheme). */
    val fullAddress get() = NasAddress.join(address, port, path, useHttps)
}
