/*
 * Adapts MainViewModel.previewSeason to a (Season?) -> Unit function, passing null through
 * unchanged.
 */
package fr.quavivia.kairos.ui

import fr.quavivia.kairos.domain.Season

private class PreviewSeasonFunction(
    private val viewModel: MainViewModel,
) : (Season?) -> Unit {
    override fun invoke(season: Season?) {
        viewModel.previewSeason(season)
    }
}
