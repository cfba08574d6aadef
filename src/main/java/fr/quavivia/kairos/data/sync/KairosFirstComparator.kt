package fr.quavivia.kairos.data.sync

/**
 * Puts entries whose last element mentions "kairos" (any case) first.
 */
internal class KairosFirstComparator : Comparator<List<String>> {
    /**
     * Operands are swapped so true sorts before false; last() throws on an empty list.
     */
    override fun compare(a: List<String>, b: List<String>): Int =
        b.last().contains("kairos", ignoreCase = true).compareTo(
            a.last().contains("kairos", ignoreCase = true),
        )
}
