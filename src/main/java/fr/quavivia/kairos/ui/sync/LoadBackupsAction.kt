/*
 * Returns a callback that runs loadBackups on the view model each time it is invoked.
 */
package fr.quavivia.kairos.ui.sync

internal fun LoadBackupsAction(viewModel: SyncViewModel): () -> Unit =
    { viewModel.loadBackups() }
