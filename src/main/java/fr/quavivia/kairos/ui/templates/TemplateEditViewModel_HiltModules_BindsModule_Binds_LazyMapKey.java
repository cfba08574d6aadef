/*
 * Holds the view model's class name as the lazy map key string.
 */
package fr.quavivia.kairos.ui.templates;

public final class TemplateEditViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "fr.quavivia.kairos.ui.templates.TemplateEditViewModel";

  static TemplateEditViewModel keepFieldType;
}
