/*
 * Same key string as the binds entry, here for the KeyModule boolean entry.
 */
package fr.quavivia.kairos.ui.home;

public final class HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static HomeViewModel keepFieldType;

  public static String lazyClassKeyName = "fr.quavivia.kairos.ui.home.HomeViewModel";
}
