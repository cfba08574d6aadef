/*
 * Wraps a Preferences flow so that each emitted value is turned into AppSettings by the
 * repository's toSettings extension and passed straight on. Each upstream value gives exactly one
 * emission, with no buffering or filtering of repeats.
 */
package fr.quavivia.kairos.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Projette chaque [Preferences] émis en [AppSettings] via [SettingsRepository.toSettings]. */
class AppSettingsFlow(private val upstream: Flow<Preferences>, private val repository: SettingsRepository) : Flow<AppSettings> { override suspend fun collect(collector: FlowCollector<AppSettings>) = upstream.collect(AppSettingsCollector(collector, repository)) }

class AppSettingsCollector(private val collector: FlowCollector<AppSettings>, private val repository: SettingsRepository) : FlowCollector<Preferences> { override suspend fun emit(value: Preferences): Unit = collector.emit(with(repository) { value.toSettings() }) }
