/*
 * Adapts a per-item key function into a lookup by index over the given list.
 */
package fr.quavivia.kairos.ui.sync

internal class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
