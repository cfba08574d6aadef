package fr.quavivia.kairos.data.settings

import androidx.datastore.preferences.core.MutablePreferences
import fr.quavivia.kairos.data.settings.SettingsRepository.Keys

// Records for which update lot the window was shown, and when.
internal fun setUpdateWindowShown(preferences: MutablePreferences, lot: String, at: Long) {
    // This overwrites any earlier record, so only the latest lot and time are kept.
    preferences[Keys.UPDATE_WINDOW_FOR] = lot
    preferences[Keys.UPDATE_WINDOW_AT] = at
}
