/*
 * Returns a callback that runs removeFolder on the view model each time it is invoked.
 */
package fr.quavivia.kairos.ui.sync

internal fun RemoveFolderAction(viewModel: SyncViewModel): () -> Unit = { viewModel.removeFolder() }
