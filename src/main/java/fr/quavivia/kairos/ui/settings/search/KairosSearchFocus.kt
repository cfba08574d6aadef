package fr.quavivia.kairos.ui.settings.search

import ch.quavivia.settingsearch.ui.FocusState

/**
 * État de mise en évidence partagé par la recherche dans les réglages.
 */
object KairosSearchFocus {
    /**
     * Single process-wide focus state. It starts with an empty set and an empty map, so nothing is
     * highlighted until a search sets it.
     */
    val state: FocusState = FocusState(emptySet(), emptyMap())
}
