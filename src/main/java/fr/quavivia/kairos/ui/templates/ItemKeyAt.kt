/*
 * Turns an index into the key of the list item at it.
 */
package fr.quavivia.kairos.ui.templates

public class ItemKeyAt(
  private val key: (Any?) -> Any,
  private val items: List<Any?>,
) : (Int) -> Any? {
  public override fun invoke(index: Int): Any? {
    return key.invoke(items.get(index))
  }
}
