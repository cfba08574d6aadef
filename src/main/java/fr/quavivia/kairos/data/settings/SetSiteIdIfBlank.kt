package fr.quavivia.kairos.data.settings

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Écrit [id] dans [SettingsRepository.Keys.SITE_ID] s'il est absent ou blanc. No-op
 * sinon — ne jamais écraser un Site-ID existant.
 */
internal fun MutablePreferences.setSiteIdIfBlank(id: String) {
    if (get(SettingsRepository.Keys.SITE_ID).isNullOrBlank()) set(SettingsRepository.Keys.SITE_ID, id)
}
