package ch.quavivia.nassync.ui

import ch.quavivia.nassync.Nas
import ch.quavivia.nassync.R
import ch.quavivia.nassync.SyncHost
import ch.quavivia.nassync.settings.NasStore

/**
 * Exports the current app state and uploads it as a new snapshot, then
 * passes the rotation result to [rotateAsk]. A null snapshot name means
 * no phrase is available.
 */
suspend fun saveBackup(
    host: SyncHost,
    nasStore: NasStore,
    rotateAsk: (Int) -> Unit,
): Msg {
    val (c, root) = primary()
    // A null name ends here with an error, so rotation only runs after a snapshot was saved.
    val name = Nas.backups.save(c, root, host.exportData(), nasStore.deviceName)
        ?: return Msg(Msg.Kind.ERR, R.string.ns_bk_need_phrase)
    // Rotation runs after the save, so its result takes the new snapshot into account.
    rotateAsk(Nas.backups.rotate(c, root))
    return Msg(Msg.Kind.OK, R.string.ns_bk_saved, listOf(name))
}
