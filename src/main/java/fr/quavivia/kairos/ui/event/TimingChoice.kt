package fr.quavivia.kairos.ui.event

import fr.quavivia.kairos.data.db.OffsetUnit

/** L'unité de délai choisie dans l'UI. */
private data class TimingChoice(
    val unit: OffsetUnit,
    /** Jour ISO de la semaine, 0 par défaut. */
    val isoDay: Int = 0,
)
