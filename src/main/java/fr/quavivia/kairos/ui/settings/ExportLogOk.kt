/*
 * Turns the stored log into text for a document URI: each DAO row becomes one line of ISO time,
 * level letter, tag and message, and the lines are joined by newlines and encoded as UTF-8.
 */
package fr.quavivia.kairos.ui.settings

import android.net.Uri
import fr.quavivia.kairos.domain.LogTime

/** Écrit tout le journal dans l'URI choisi ; renvoie false si l'écriture échoue. */

class ExportLogOk(
    private val model: SettingsViewModel,
    private val uri: Uri,
) {
    suspend fun run(): Boolean = runCatching {
        val entries = model.logDao.getAll()
        val text = entries.joinToString("\n") { entry ->
            "${LogTime.iso(entry.timestamp)} [${model.levelCode(entry.level)}] ${entry.tag}: ${entry.message}"
        }
        // Mode wt truncates any earlier content of the file, and a null stream ends the run with
        // false.
        val io = model.context.contentResolver.openOutputStream(uri, "wt")
            ?: return@runCatching false
        io.use { it.write(text.toByteArray(Charsets.UTF_8)) }
        true
    }.getOrDefault(false)
}
