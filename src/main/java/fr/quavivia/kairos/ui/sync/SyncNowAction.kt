package fr.quavivia.kairos.ui.sync

/**
 * Returns a callback that runs syncNow on the view model each time it is invoked.
 */
internal fun SyncNowAction(viewModel: SyncViewModel): () -> Unit = { viewModel.syncNow() }
