/*
 * Returns a callback that puts the given backup file into the confirmRestore state when run, so
 * any composable reading that state sees the new value.
 */
package fr.quavivia.kairos.ui.sync

import androidx.compose.runtime.MutableState
import fr.quavivia.kairos.data.sync.BackupFile

internal fun ConfirmRestoreAction(
    file: BackupFile,
    confirmRestore: MutableState<BackupFile?>,
): () -> Unit =
    { confirmRestore.value = file }
