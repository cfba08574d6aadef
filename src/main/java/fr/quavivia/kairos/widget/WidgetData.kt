/*
 * Holds the snapshot that load builds and Content draws. Blank countdown, progress or
 * next-milestone strings hide those lines, and a null eventId means no upcoming event.
 */
package fr.quavivia.kairos.widget

import android.graphics.Bitmap
import fr.quavivia.kairos.domain.Mood
import fr.quavivia.kairos.domain.Season
import fr.quavivia.kairos.domain.WidgetColors

data class WidgetData(
    val eventId: String?,
    val eventName: String,
    val countdown: String,
    val progress: String,
    val nextMilestone: String,
    val remaining: List<String>,
    val mascot: Bitmap,
    val season: Season,
    val mood: Mood,
    val colors: WidgetColors,
)
