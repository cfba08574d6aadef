package ch.quavivia.nassync.ui

import ch.quavivia.nassync.Nas
import ch.quavivia.nassync.backup.BackupInfo

/** Loads the snapshot list and hands it to the card. */
suspend fun loadBackupList(list: (List<BackupInfo>?) -> Unit): Msg? {
    val (c, root) = primary()
    // The whole list is replaced, not merged.
    list(Nas.backups.list(c, root))
    // Null means there is no message to show.
    return null
}
