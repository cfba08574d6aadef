/*
 * Turns a per-item content type function into an index-based one over a fixed list; an index out
 * of range throws.
 */
package fr.quavivia.kairos.ui.event

/**
 * Item types lookup.
 */
private class ItemContentTypeLookup(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
