/*
 * Returns a callback that passes its boolean argument straight to setAutoBackup on the view model.
 */
package fr.quavivia.kairos.ui.sync

internal fun SetAutoBackupAction(viewModel: SyncViewModel): (Boolean) -> Unit =
    { viewModel.setAutoBackup(it) }
