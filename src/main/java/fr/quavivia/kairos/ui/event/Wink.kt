/*
 * Raises the model's wink flag for 2.5 seconds, then clears it.
 */
package fr.quavivia.kairos.ui.event

import kotlinx.coroutines.delay

internal suspend fun showWink(model: EventDetailViewModel) {
    model.wink.value = true
    delay(2500)
    model.wink.value = false
}
