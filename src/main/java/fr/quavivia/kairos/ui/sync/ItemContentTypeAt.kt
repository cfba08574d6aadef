/*
 * Adapts a per-item content-type function into a lookup by index over a fixed list.
 */
package fr.quavivia.kairos.ui.sync

internal class ItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * An index outside the list throws an out-of-bounds error rather than returning null.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
