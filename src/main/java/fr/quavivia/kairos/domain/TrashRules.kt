package fr.quavivia.kairos.domain

import kotlin.ranges.coerceAtLeast

/**
 * Règles de la corbeille — pur, testé.
 *
 * - visible 30 jours dans la corbeille ;
 * - conservation 90 jours.
 */
object TrashRules {
    const val VISIBLE_DAYS = 30
    const val KEEP_DAYS = 90
    const val DAY_MS = 86_400_000L
    /**
     * Int times Long gives Long: 30 × 86,400,000 = 2,592,000,000 ms, more than an Int can hold.
     */
    const val VISIBLE_MS = VISIBLE_DAYS * DAY_MS
    const val KEEP_MS = KEEP_DAYS * DAY_MS

    /** L'élément figure dans la corbeille visible. */
    fun visible(deletedAt: Long?, now: Long): Boolean =
        deletedAt != null && now - deletedAt <= VISIBLE_MS

    /** Jours restants de visibilité dans la corbeille (jamais négatif). */
    fun daysLeft(deletedAt: Long, now: Long): Int =
        (VISIBLE_DAYS - ((now - deletedAt) / DAY_MS).toInt()).coerceAtLeast(0)
}
