package ch.quavivia.nassync.ui

import androidx.compose.runtime.MutableState

import ch.quavivia.nassync.Nas
import ch.quavivia.nassync.backup.BackupInfo

/** Loads the snapshot list and files it into the card state. */
suspend fun loadBackupList(list: MutableState<List<BackupInfo>?>): Msg? {
    val (c, root) = primary()
    // The whole list is replaced, not merged.
    list.value = Nas.backups.list(c, root)
    // Null means there is no message to show.
    return null
}
