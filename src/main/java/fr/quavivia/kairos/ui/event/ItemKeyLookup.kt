/*
 * Turns a per-item key function into an index-based one over a fixed list; an index out of range
 * throws.
 */
package fr.quavivia.kairos.ui.event

/**
 * Item keys lookup.
 */
private class ItemKeyLookup(
    private val key: (item: Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
