/*
 * Returns a callback that runs closeBackups on the view model each time it is invoked.
 */
package fr.quavivia.kairos.ui.sync

internal fun CloseBackupsAction(viewModel: SyncViewModel): () -> Unit = { viewModel.closeBackups() }
