package fr.quavivia.kairos.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Projette chaque [Preferences] émis en [AppSettings] via [SettingsRepository.toSettings]. */
class AppSettingsFlow(private val upstream: Flow<Preferences>, private val repository: SettingsRepository) : Flow<AppSettings> { override suspend fun collect(collector: FlowCollector<AppSettings>) = upstream.collect(AppSettingsCollector(collector, repository)) }

class AppSettingsCollector<T>(private val collector: FlowCollector<AppSettings>, private val repository: SettingsRepository) : FlowCollector<T> { override suspend fun emit(value: T): Unit = collector.emit(with(repository) { (value as Preferences).toSettings() }) }
