package fr.quavivia.kairos.data.settings

import androidx.datastore.preferences.core.MutablePreferences
import fr.quavivia.kairos.data.settings.SettingsRepository.Keys

// Logging verbosity, clamped to 1..4; levels above 2 expire one day after being set.
internal fun setLogLevel(preferences: MutablePreferences, level: Int, now: Long) {
    preferences[Keys.LOG_LEVEL] = level.coerceIn(1, 4)
    // Expiry tests the unclamped level: 9 stores level 4 and expires at now plus 86,400,000 ms.
    preferences[Keys.LOG_EXPIRES] = if (level > 2) now + AppSettings.LOG_BOOST_DURATION_MS else 0L
}
