package fr.quavivia.kairos.data.settings

import androidx.datastore.preferences.core.MutablePreferences
import fr.quavivia.kairos.data.settings.SettingsRepository.Keys

// Assigns a device id only when none (or a blank one) is stored yet; an existing id
// is never overwritten.
internal fun setDeviceIdIfBlank(preferences: MutablePreferences, id: String) {
    // Null covers a first run; an id of only whitespace is also treated as missing.
    if (preferences[Keys.DEVICE_ID].isNullOrBlank()) preferences[Keys.DEVICE_ID] = id
}
