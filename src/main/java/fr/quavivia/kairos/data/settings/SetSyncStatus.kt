package fr.quavivia.kairos.data.settings

import androidx.datastore.preferences.core.MutablePreferences
import fr.quavivia.kairos.data.settings.SettingsRepository.Keys

// Arms the sync watch the first time a status other than NOT_CONFIGURED is stored.
internal fun setSyncStatus(preferences: MutablePreferences, status: SyncStatus) {
    preferences[Keys.SYNC_STATE] = status.state.name
    preferences[Keys.SYNC_AT] = status.lastSyncAt
    preferences[Keys.SYNC_DEVICE] = status.lastSyncDevice
    preferences[Keys.SYNC_MESSAGE] = status.message
    preferences[Keys.SYNC_REMOTE_EVENTS] = status.remoteEvents
    // The null check keeps the first arming time, so later statuses, errors included, never move
    // it. NOT_CONFIGURED leaves it untouched.
    if (status.state != SyncState.NOT_CONFIGURED && preferences[Keys.SYNC_WATCH] == null)
        preferences[Keys.SYNC_WATCH] = System.currentTimeMillis()
}
