/*
 * Holds the view model's class name as the key module's lazy map key string.
 */
package fr.quavivia.kairos.ui.templates;

public final class TemplatesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "fr.quavivia.kairos.ui.templates.TemplatesViewModel";

  static TemplatesViewModel keepFieldType;
}
