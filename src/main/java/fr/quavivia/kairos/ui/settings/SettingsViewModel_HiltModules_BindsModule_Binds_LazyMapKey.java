/*
 * Stores SettingsViewModel's fully qualified name as the lazy key string for the binds entry.
 */
package fr.quavivia.kairos.ui.settings;

public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "fr.quavivia.kairos.ui.settings.SettingsViewModel";
}
