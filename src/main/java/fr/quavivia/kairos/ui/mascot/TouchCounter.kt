package fr.quavivia.kairos.ui.mascot

/**
 * Le compteur de tapes, données PURES donc testables sans Compose.
 */
object TouchCounter {
    /** Écart maximal entre deux tapes d'une même série. */
    const val SERIES_GAP_MS = 1500L

    const val LINE_MS = 3000L

    /** Nombre de tapes d'une série à partir duquel la mascotte boude. */
    const val POUT_TAPS = 4
    const val POUT_MS = 2500L

    fun next(previousCount: Int, lastTapAt: Long, now: Long): Int {
        // A tap over 1500 ms later, or before lastTapAt, restarts at 1.
        val sameBurst = previousCount > 0 && now - lastTapAt in 0..SERIES_GAP_MS
        return if (sameBurst) previousCount + 1 else 1
    }

    /**
     * Taps 1 to 3 pass; the fourth sulks.
     */
    fun sulks(count: Int): Boolean = count >= POUT_TAPS
}
