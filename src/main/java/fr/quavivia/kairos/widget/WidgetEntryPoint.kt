/*
 * Gives widget code the singleton-scoped event and settings repositories through
 * EntryPointAccessors.fromApplication, as load does before reading any data.
 */
package fr.quavivia.kairos.widget

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import fr.quavivia.kairos.data.repo.EventRepository
import fr.quavivia.kairos.data.settings.SettingsRepository

/** Accès au graphe Hilt depuis le widget. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface WidgetEntryPoint {
    fun events(): EventRepository
    fun settings(): SettingsRepository
}
