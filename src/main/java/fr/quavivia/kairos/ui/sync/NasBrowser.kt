package fr.quavivia.kairos.ui.sync

import fr.quavivia.kairos.data.sync.WebDavClient

/**
 * État du **navigateur de dossiers NAS** (choix du dossier du projet).
 *
 * Le chemin courant est [path], sous forme de segments relatifs à la racine
 * WebDAV — ex. `/mon-dossier/sous-dossier`. Par défaut il démarre à la **racine**.
 *
 * - [folders] : sous-dossiers visibles du dossier courant.
 * - [hasSyncFile] : le dossier courant contient déjà un fichier de synchronisation.
 */
data class NasBrowser(
    val path: String = "/",
    val folders: List<String> = emptyList(),
    val hasSyncFile: Boolean = false,
    val loading: Boolean = false,
    val error: String? = null,
) {
    /** On est au niveau le plus haut (racine du NAS / point de montage). */
    val isRoot: Boolean get() = WebDavClient.segmentsOf(path).isEmpty()
}
