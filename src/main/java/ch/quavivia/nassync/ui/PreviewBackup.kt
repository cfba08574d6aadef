package ch.quavivia.nassync.ui

import ch.quavivia.nassync.Nas
import ch.quavivia.nassync.SyncHost
import ch.quavivia.nassync.backup.BackupInfo

/**
 * Reads a snapshot and passes it, together with its preview lines,
 * to [chosen].
 */
suspend fun previewBackup(
    b: BackupInfo,
    host: SyncHost,
    chosen: (Pair<BackupInfo, List<String>>?) -> Unit,
): Msg? {
    val (c, root) = primary()
    val data = Nas.backups.read(c, root, b.name)
    // Snapshot and preview lines are set in one assignment, so the card never pairs one snapshot
    // with another's lines.
    chosen(b to host.previewLines(data))
    return null
}
