package ch.quavivia.nassync.net

/**
 * Casse réelle d'un dossier saisi : [folder] tel qu'il existe sur le serveur, [changed] s'il
 * diffère de [requested], [others] les autres variantes écartées.
 */
data class FolderResolution(
    val requested: String,
    val folder: String,
    val changed: Boolean,
    val others: List<String>,
)
