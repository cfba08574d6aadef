/*
 * Holds SyncViewModel's fully qualified name as the lazy key string for the binds entry.
 */
package fr.quavivia.kairos.ui.sync;

public final class SyncViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SyncViewModel keepFieldType;

  public static String lazyClassKeyName = "fr.quavivia.kairos.ui.sync.SyncViewModel";
}
