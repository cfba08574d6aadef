package ch.quavivia.nassync.ui

import ch.quavivia.nassync.Nas
import ch.quavivia.nassync.R
import ch.quavivia.nassync.SyncHost
import ch.quavivia.nassync.backup.BackupInfo
import ch.quavivia.nassync.settings.NasStore

/**
 * Restores a dated copy: a safety copy of the current state is saved first
 * ([ch.quavivia.nassync.backup.Backups.prepareRestore]), then the copy replaces the app's data.
 */
suspend fun restoreBackup(host: SyncHost, store: NasStore, b: BackupInfo): Msg? {
    val (c, root) = primary()
    val content = Nas.backups.prepareRestore(c, root, b.name, host.exportData(), store.deviceName)
    return restoreBytes(host, content, replace = true)
}

/** Hands imported content to the app; null when it was taken. */
suspend fun restoreBytes(host: SyncHost, bytes: ByteArray, replace: Boolean = false): Msg? =
    if (host.importData(bytes, replace)) null
    else Msg(Msg.Kind.ERR, R.string.ns_bk_error, listOf("import"))

/** Applies the retention the user has just confirmed; [n] copies were announced. */
@Suppress("UNUSED_PARAMETER")
suspend fun rotateBackups(n: Int): Msg? {
    val (c, root) = primary()
    Nas.backups.rotate(c, root, confirmed = true)
    return null
}
