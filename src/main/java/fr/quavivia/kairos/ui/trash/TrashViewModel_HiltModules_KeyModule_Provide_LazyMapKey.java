/*
 * Holds the view model's class name as the key module's map key string.
 */
package fr.quavivia.kairos.ui.trash;

public final class TrashViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "fr.quavivia.kairos.ui.trash.TrashViewModel";

  static TrashViewModel keepFieldType;
}
