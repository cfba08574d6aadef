package fr.quavivia.kairos.data.settings

import androidx.datastore.preferences.core.MutablePreferences
import fr.quavivia.kairos.data.settings.SettingsRepository.Keys

// Storing a non-blank code turns beta mode on; a blank one turns it off.
internal fun setBetaCode(preferences: MutablePreferences, code: String) {
    preferences[Keys.BETA_CODE] = code
    // The flag is derived from the code just written, so the two stay consistent.
    preferences[Keys.BETA_ON] = code.isNotBlank()
}
