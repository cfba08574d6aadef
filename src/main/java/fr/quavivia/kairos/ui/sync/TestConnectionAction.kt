/*
 * Returns a callback that runs testConnection on the view model each time it is invoked.
 */
package fr.quavivia.kairos.ui.sync

internal fun TestConnectionAction(viewModel: SyncViewModel): () -> Unit =
    { viewModel.testConnection() }
