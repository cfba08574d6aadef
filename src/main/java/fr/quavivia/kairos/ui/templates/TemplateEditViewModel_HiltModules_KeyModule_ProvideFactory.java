/*
 * Wraps KeyModule.provide as a Dagger Factory of Boolean, served through one shared instance.
 */
package fr.quavivia.kairos.ui.templates;

import dagger.internal.Factory;

public final class TemplateEditViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TemplateEditViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The holder class is initialized on the first create call, so the single instance is built
    // lazily and, by JVM class-initialization rules, only once.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TemplateEditViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final TemplateEditViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TemplateEditViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
