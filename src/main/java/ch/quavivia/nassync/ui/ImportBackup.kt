package ch.quavivia.nassync.ui

import android.content.Context
import android.net.Uri

import ch.quavivia.nassync.Nas
import ch.quavivia.nassync.R

/**
 * Reads the picked file and passes its decoded content to [importBytes].
 */
suspend fun importBackup(
    ctx: Context,
    uri: Uri,
    importBytes: (ByteArray?) -> Unit,
): Msg? {
    // A null stream turns into a read error; use closes the stream even when reading throws.
    val raw = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        ?: return Msg(Msg.Kind.ERR, R.string.ns_bk_error, listOf("read"))
    importBytes(Nas.backups.decode(raw))
    return null
}
