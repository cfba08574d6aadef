package fr.quavivia.kairos.data.settings

import androidx.datastore.preferences.core.MutablePreferences
import fr.quavivia.kairos.data.settings.SettingsRepository.Keys

// A changed WebDAV address or folder drops the stored remote event count and restarts
// the sync watch. A re-saved identical location changes neither.
internal fun setWebDav(preferences: MutablePreferences, value: WebDavSettings) {
    // Trimmed input is compared, so added whitespace is no change; with nothing stored yet, the
    // first save counts as one.
    if (
        preferences[Keys.DAV_ADDRESS] != value.address.trim() || preferences[Keys.DAV_FOLDER] != value.folder.trim()
    ) {
        preferences.remove(Keys.SYNC_REMOTE_EVENTS)
        preferences[Keys.SYNC_WATCH] = System.currentTimeMillis()
    }
    // These writes come after the comparison, which needs the old values.
    preferences[Keys.DAV_ADDRESS] = value.address.trim()
    preferences[Keys.DAV_HTTPS] = value.useHttps
    preferences[Keys.DAV_USER] = value.username.trim()
    preferences[Keys.DAV_PASSWORD] = value.encryptedPassword // stored ciphered, not as given
    preferences[Keys.DAV_FOLDER] = value.folder.trim()
    preferences[Keys.DAV_CERT] = value.pinnedCertSha256
}
