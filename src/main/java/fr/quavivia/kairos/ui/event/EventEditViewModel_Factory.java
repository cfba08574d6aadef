/*
 * Creates EventEditViewModel objects for Dagger from five providers: the event and template
 * repositories, the weather service, settings and the SavedStateHandle. create wraps the
 * providers, and each get() takes one value from every provider and passes them to newInstance,
 * which invokes the constructor. Argument order is shared by create, the constructor, get and
 * newInstance. Here weather comes before settings, which is the reverse of their order in the
 * detail factory.
 */
package fr.quavivia.kairos.ui.event;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.repo.EventRepository;
import fr.quavivia.kairos.data.repo.TemplateRepository;
import fr.quavivia.kairos.data.settings.SettingsRepository;
import fr.quavivia.kairos.data.weather.WeatherService;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class EventEditViewModel_Factory implements Factory<EventEditViewModel> {
  private final Provider<EventRepository> repositoryProvider;

  private final Provider<TemplateRepository> templatesProvider;

  private final Provider<WeatherService> weatherServiceProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private EventEditViewModel_Factory(Provider<EventRepository> repositoryProvider,
      Provider<TemplateRepository> templatesProvider,
      Provider<WeatherService> weatherServiceProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.repositoryProvider = repositoryProvider;
    this.templatesProvider = templatesProvider;
    this.weatherServiceProvider = weatherServiceProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public EventEditViewModel get() {
    // Left-to-right evaluation asks the providers in parameter order. If a provider throws,
    // creation stops before the later providers run.
    return newInstance(repositoryProvider.get(), templatesProvider.get(), weatherServiceProvider.get(), settingsRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static EventEditViewModel_Factory create(Provider<EventRepository> repositoryProvider,
      Provider<TemplateRepository> templatesProvider,
      Provider<WeatherService> weatherServiceProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    // The private constructor makes this the only way to obtain a factory.
    return new EventEditViewModel_Factory(repositoryProvider, templatesProvider, weatherServiceProvider, settingsRepositoryProvider, savedStateHandleProvider);
  }

  public static EventEditViewModel newInstance(EventRepository repository,
      TemplateRepository templates, WeatherService weatherService,
      SettingsRepository settingsRepository, SavedStateHandle savedStateHandle) {
    // Bypasses the providers for callers that already hold all five dependencies.
    return new EventEditViewModel(repository, templates, weatherService, settingsRepository, savedStateHandle);
  }
}
