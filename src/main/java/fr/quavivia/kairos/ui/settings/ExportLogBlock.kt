/*
 * Runs the log export on the IO dispatcher, then passes its true or false outcome to onDone.
 */
package fr.quavivia.kairos.ui.settings

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExportLogBlock(
    private val onDone: (Boolean) -> Unit,
    private val model: SettingsViewModel,
    private val uri: Uri,
) {
    suspend fun run() {
        val ok = withContext(Dispatchers.IO) { ExportLogOk(model, uri).run() }
        onDone(ok)
    }
}
