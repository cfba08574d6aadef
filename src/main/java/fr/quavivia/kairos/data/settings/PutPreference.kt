/*
 * Stores one typed value under its matching key in a mutable preferences edit.
 */
package fr.quavivia.kairos.data.settings

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal fun <T> putPreference(preferences: MutablePreferences, key: Preferences.Key<T>, value: T) {
    preferences[key] = value
}
