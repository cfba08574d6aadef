package ch.quavivia.nassync.ui

import androidx.compose.runtime.MutableState

import ch.quavivia.nassync.Nas
import ch.quavivia.nassync.SyncHost
import ch.quavivia.nassync.backup.BackupInfo

/**
 * Reads a snapshot and stores it, together with its preview lines,
 * in [chosen].
 */
suspend fun previewBackup(
    b: BackupInfo,
    host: SyncHost,
    chosen: MutableState<Pair<BackupInfo, List<String>>?>,
): Msg? {
    val (c, root) = primary()
    val data = Nas.backups.read(c, root, b.name)
    // Snapshot and preview lines are set in one assignment, so the card never pairs one snapshot
    // with another's lines.
    chosen.value = b to host.previewLines(data)
    return null
}
