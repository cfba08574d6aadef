/*
 * Returns a callback that runs removeNas on the view model each time it is invoked.
 */
package fr.quavivia.kairos.ui.sync

internal fun RemoveNasAction(viewModel: SyncViewModel): () -> Unit = { viewModel.removeNas() }
