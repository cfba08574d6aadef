/*
 * Returns a callback that runs openBrowser on the view model each time it is invoked.
 */
package fr.quavivia.kairos.ui.sync

internal fun OpenBrowserAction(viewModel: SyncViewModel): () -> Unit =
    { viewModel.openBrowser() }
