/*
 * Read-only snapshot of the home screen; its defaults give a loading state with empty card lists,
 * no reminder, serene mood and now read at construction.
 */
package fr.quavivia.kairos.ui.home

import fr.quavivia.kairos.data.settings.AppSettings
import fr.quavivia.kairos.domain.Mood

data class HomeUiState(
    val loading: Boolean = true,
    val events: List<EventCard> = emptyList(),
    val archived: List<EventCard> = emptyList(),
    val nextReminder: NextReminder? = null,
    val mood: Mood = Mood.SERENE,
    val now: Long = System.currentTimeMillis(),
    val showArchived: Boolean = false,
    val settings: AppSettings = AppSettings(),
)
