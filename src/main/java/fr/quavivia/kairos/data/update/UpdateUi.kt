package fr.quavivia.kairos.data.update

import fr.quavivia.kairos.domain.update.Release

/**
 * The update UI state.
 *
 * @property state where the update is at.
 * @property found the available version — `null` until a check has found one.
 * @property news the notes of the available version.
 * @property progress the download progress.
 * @property showNews whether the news panel is visible.
 */
data class UpdateUi(
    val state: UpdateState = UpdateState.IDLE,
    val found: Release? = null,
    val news: String = "",
    val progress: Float = 0f,
    val showNews: Boolean = false,
) {
    /** Whether to show the update badge: a version was found and is not being downloaded. */
    val badge: Boolean get() = found != null && state != UpdateState.DOWNLOADING
}
