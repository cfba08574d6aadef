package fr.quavivia.kairos.data.settings

import androidx.datastore.preferences.core.MutablePreferences
import fr.quavivia.kairos.data.settings.SettingsRepository.Keys

/**
 * Day and month are stored as given, with no range or calendar check here.
 */
internal fun setBirthday(preferences: MutablePreferences, day: Int, month: Int, name: String) {
    preferences[Keys.BIRTHDAY_DAY] = day
    preferences[Keys.BIRTHDAY_MONTH] = month
    preferences[Keys.BIRTHDAY_NAME] = name
    // Reset the shown marker so the greeting can be shown again for the saved date.
    preferences[Keys.BIRTHDAY_SHOWN] = 0
}
