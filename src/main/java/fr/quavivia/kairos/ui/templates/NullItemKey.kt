/*
 * Key function that ignores its argument and always returns null.
 */
package fr.quavivia.kairos.ui.templates

public object NullItemKey : (Any?) -> Any? {
  public override fun invoke(it: Any?): Any? = null
}
