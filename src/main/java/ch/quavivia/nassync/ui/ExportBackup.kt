package ch.quavivia.nassync.ui

import android.content.Context
import android.net.Uri

import ch.quavivia.nassync.R
import ch.quavivia.nassync.SyncHost
import ch.quavivia.nassync.backup.BackupCipher
import ch.quavivia.nassync.settings.NasStore

/**
 * Writes the current app state to the picked file, sealed with the passphrase when encrypted
 * export is on (no usable passphrase: nothing is written).
 */
suspend fun exportBackup(host: SyncHost, store: NasStore, ctx: Context, uri: Uri): Msg? {
    var bytes = host.exportData()
    if (store.settings().encryptExport) {
        val phrase = store.passphrase().takeIf { BackupCipher.isAcceptable(it) }
            ?: return Msg(Msg.Kind.ERR, R.string.ns_bk_need_phrase)
        bytes = BackupCipher(phrase, host.envelopeId).seal(bytes)
    }
    ctx.contentResolver.openOutputStream(uri, "wt")?.use { it.write(bytes) }
        ?: return Msg(Msg.Kind.ERR, R.string.ns_bk_error, listOf("write"))
    return Msg(Msg.Kind.OK, R.string.ns_bk_saved, listOf(uri.lastPathSegment.orEmpty().substringAfterLast('/')))
}
