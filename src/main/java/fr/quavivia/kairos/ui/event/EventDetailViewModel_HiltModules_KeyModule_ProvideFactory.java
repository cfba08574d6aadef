/*
 * Supplies the constant true entry that marks EventDetailViewModel in the key map, through one
 * shared stateless factory.
 */
package fr.quavivia.kairos.ui.event;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class EventDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static EventDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // InstanceHolder is initialized on first access, so the single instance is created once, when
    // create is first called.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EventDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final EventDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EventDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
