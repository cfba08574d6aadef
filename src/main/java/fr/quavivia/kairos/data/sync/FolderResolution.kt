package fr.quavivia.kairos.data.sync

/**
 * Dossier demandé ([requested]) et dossier retenu ([folder]).
 * [changed] indique si [folder] diffère du dossier demandé.
 */
data class FolderResolution(
    val requested: String,
    val folder: String,
    val changed: Boolean,
    val otherVariants: List<String> = emptyList(),
)
