package fr.quavivia.kairos.ui.event;

@SuppressWarnings("deprecation")
public final class EventDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal EventDetailViewModel's fully qualified name; renaming or moving the class needs
   * this updated.
   */
  public static String lazyClassKeyName = "fr.quavivia.kairos.ui.event.EventDetailViewModel";

  // Keeps a typed reference to the key class.
  static EventDetailViewModel keepFieldType;
}
