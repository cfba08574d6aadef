/*
 * Builds OnboardingViewModel instances from two providers. create keeps a SettingsRepository
 * provider and a TemplateRepository provider, and each get() reads one value from each and passes
 * them, in that order, to newInstance and the constructor.
 */
package fr.quavivia.kairos.ui.onboarding;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.repo.TemplateRepository;
import fr.quavivia.kairos.data.settings.SettingsRepository;

public final class OnboardingViewModel_Factory implements Factory<OnboardingViewModel> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<TemplateRepository> templatesProvider;

  private OnboardingViewModel_Factory(Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<TemplateRepository> templatesProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.templatesProvider = templatesProvider;
  }

  @Override
  public OnboardingViewModel get() {
    // Both dependencies are fetched again on every call, so each get() returns a new
    // OnboardingViewModel.
    return newInstance(settingsRepositoryProvider.get(), templatesProvider.get());
  }

  public static OnboardingViewModel_Factory create(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<TemplateRepository> templatesProvider) {
    return new OnboardingViewModel_Factory(settingsRepositoryProvider, templatesProvider);
  }

  /**
   * Can also be called directly with dependencies that are already built, skipping the providers.
   */
  public static OnboardingViewModel newInstance(SettingsRepository settingsRepository,
      TemplateRepository templates) {
    return new OnboardingViewModel(settingsRepository, templates);
  }
}
