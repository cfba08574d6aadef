/*
 * Maps each settings emission to its weatherEnabled flag and emits it, repeats included, without
 * deduplication.
 */
package fr.quavivia.kairos.ui.event

import fr.quavivia.kairos.data.settings.AppSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SettingsWeatherFlow(
    private val upstream: Flow<AppSettings>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect { s -> collector.emit(s.weatherEnabled) }
    }
}
