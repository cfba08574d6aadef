package fr.quavivia.kairos.ui.event;

@SuppressWarnings("deprecation")
public final class EventEditViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must equal EventEditViewModel's fully qualified name; renaming or moving the class needs this
   * updated.
   */
  public static String lazyClassKeyName = "fr.quavivia.kairos.ui.event.EventEditViewModel";

  // Keeps a typed reference to the key class.
  static EventEditViewModel keepFieldType;
}
