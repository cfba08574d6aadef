/*
 * Writes the notification window's start and end into the caller's preferences edit exactly as
 * given, with no range or order checks.
 */
package fr.quavivia.kairos.data.settings

import androidx.datastore.preferences.core.MutablePreferences
import fr.quavivia.kairos.data.settings.SettingsRepository.Keys

// Setting the notification window clears the quiet-hours settings.
internal fun setNotificationWindow(preferences: MutablePreferences, start: Int, end: Int) {
    preferences[Keys.WINDOW_START] = start
    preferences[Keys.WINDOW_END] = end
    // The quiet-hours keys are removed rather than rewritten, so afterwards they are absent.
    preferences.remove(Keys.QUIET_ENABLED)
    preferences.remove(Keys.QUIET_START)
    preferences.remove(Keys.QUIET_END)
}
