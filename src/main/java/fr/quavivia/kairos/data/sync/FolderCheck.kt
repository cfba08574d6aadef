package fr.quavivia.kairos.data.sync

/** Résultat de la vérification du dossier choisi. */
data class FolderCheck(
    val resolution: FolderResolution,
    val hasSyncFile: Boolean,
    val neighbourWithSync: String? = null, // voisin qui contient un fichier de synchronisation, s'il y en a un
) {
    /**
     * This is the retained folder, not the requested one. The two differ when resolution.changed
     * is true.
     */
    val folder get() = resolution.folder
}
