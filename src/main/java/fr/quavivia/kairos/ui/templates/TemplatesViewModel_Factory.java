/*
 * Supplies TemplatesViewModel objects. create stores providers for TemplateRepository and
 * SettingsRepository. Each get reads both and passes them to newInstance, which calls the
 * constructor.
 */
package fr.quavivia.kairos.ui.templates;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.repo.TemplateRepository;
import fr.quavivia.kairos.data.settings.SettingsRepository;

public final class TemplatesViewModel_Factory implements Factory<TemplatesViewModel> {
  private final Provider<TemplateRepository> templatesProvider;

  private final Provider<SettingsRepository> settingsProvider;

  /**
   * Private, so a factory comes only from create.
   */
  private TemplatesViewModel_Factory(Provider<TemplateRepository> templatesProvider,
      Provider<SettingsRepository> settingsProvider) {
    this.templatesProvider = templatesProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public TemplatesViewModel get() {
    // Both providers are queried on every call, and each call returns a new view model.
    return newInstance(templatesProvider.get(), settingsProvider.get());
  }

  public static TemplatesViewModel_Factory create(
      Provider<TemplateRepository> templatesProvider,
      Provider<SettingsRepository> settingsProvider) {
    return new TemplatesViewModel_Factory(templatesProvider, settingsProvider);
  }

  /**
   * Lets callers that already hold both repositories build the view model without going through
   * providers.
   */
  public static TemplatesViewModel newInstance(TemplateRepository templates,
      SettingsRepository settings) {
    return new TemplatesViewModel(templates, settings);
  }
}
