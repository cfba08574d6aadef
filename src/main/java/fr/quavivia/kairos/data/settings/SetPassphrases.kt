/*
 * Writes the current and previous passphrase strings unchanged into the caller's preferences,
 * replacing any values already under either key.
 */
package fr.quavivia.kairos.data.settings

import androidx.datastore.preferences.core.MutablePreferences
import fr.quavivia.kairos.data.settings.SettingsRepository.Keys

internal fun setPassphrases(
    preferences: MutablePreferences,
    encrypted: String,
    encryptedPrevious: String,
) {
    preferences[Keys.PASSPHRASE] = encrypted
    preferences[Keys.PREVIOUS_PASSPHRASE] = encryptedPrevious
}
