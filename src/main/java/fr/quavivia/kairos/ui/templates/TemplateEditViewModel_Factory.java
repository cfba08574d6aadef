/*
 * Supplies TemplateEditViewModel objects to the dependency graph. create stores a
 * TemplateRepository provider and a SavedStateHandle provider. Each get pulls one value from both
 * and passes them to newInstance, which calls the constructor.
 */
package fr.quavivia.kairos.ui.templates;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.repo.TemplateRepository;

public final class TemplateEditViewModel_Factory implements Factory<TemplateEditViewModel> {
  private final Provider<TemplateRepository> templatesProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Private, so outside code can obtain a factory only through create.
   */
  private TemplateEditViewModel_Factory(Provider<TemplateRepository> templatesProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.templatesProvider = templatesProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public TemplateEditViewModel get() {
    // Both providers are queried on every call rather than once at construction, and each call
    // returns a new view model.
    return newInstance(templatesProvider.get(), savedStateHandleProvider.get());
  }

  public static TemplateEditViewModel_Factory create(
      Provider<TemplateRepository> templatesProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new TemplateEditViewModel_Factory(templatesProvider, savedStateHandleProvider);
  }

  /**
   * Lets callers that already hold both dependencies skip the providers.
   */
  public static TemplateEditViewModel newInstance(TemplateRepository templates,
      SavedStateHandle savedStateHandle) {
    return new TemplateEditViewModel(templates, savedStateHandle);
  }
}
