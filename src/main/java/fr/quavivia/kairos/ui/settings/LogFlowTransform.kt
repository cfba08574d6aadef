/*
 * Feeds the collector the DAO's live log rows for the search text, trimmed of surrounding
 * whitespace first.
 */
package fr.quavivia.kairos.ui.settings

import fr.quavivia.kairos.data.db.LogEntryEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class LogFlowTransform(
    private val model: SettingsViewModel,
) {
    suspend fun run(collector: FlowCollector<List<LogEntryEntity>>, src: String) {
        collector.emitAll(model.logDao.observe(src.trim()))
    }
}
