package fr.quavivia.kairos.ui;

@SuppressWarnings("deprecation")
public final class MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must equal MainViewModel's fully qualified name; a rename or package move needs this updated.
   */
  public static String lazyClassKeyName = "fr.quavivia.kairos.ui.MainViewModel";

  // Keeps a typed reference to the key class.
  static MainViewModel keepFieldType;
}
