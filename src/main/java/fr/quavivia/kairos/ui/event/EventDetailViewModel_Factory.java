/*
 * Creates EventDetailViewModel objects for Dagger from eight providers, covering events,
 * templates, settings, PDF export, sharing, weather, sync and the SavedStateHandle. create wraps
 * the providers in a factory whose only state is those eight references. Each get() takes one
 * value from every provider and hands them to newInstance, which calls the view model constructor.
 * Parameter order is the same in create, the constructor, get and newInstance, so reordering one
 * of them requires the same change in all four.
 */
package fr.quavivia.kairos.ui.event;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.repo.EventRepository;
import fr.quavivia.kairos.data.repo.TemplateRepository;
import fr.quavivia.kairos.data.settings.SettingsRepository;
import fr.quavivia.kairos.data.sync.SyncManager;
import fr.quavivia.kairos.data.weather.WeatherService;
import fr.quavivia.kairos.export.EventSharer;
import fr.quavivia.kairos.export.PdfExporter;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class EventDetailViewModel_Factory implements Factory<EventDetailViewModel> {
  private final Provider<EventRepository> repositoryProvider;

  private final Provider<TemplateRepository> templatesProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<PdfExporter> pdfProvider;

  private final Provider<EventSharer> sharerProvider;

  private final Provider<WeatherService> weatherServiceProvider;

  private final Provider<SyncManager> syncManagerProvider;

  // The SavedStateHandle comes through a provider like the other dependencies, so each view model
  // built by get() receives whatever handle this provider returns at that moment.
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private EventDetailViewModel_Factory(Provider<EventRepository> repositoryProvider,
      Provider<TemplateRepository> templatesProvider,
      Provider<SettingsRepository> settingsRepositoryProvider, Provider<PdfExporter> pdfProvider,
      Provider<EventSharer> sharerProvider, Provider<WeatherService> weatherServiceProvider,
      Provider<SyncManager> syncManagerProvider, Provider<SavedStateHandle> savedStateHandleProvider) {
    this.repositoryProvider = repositoryProvider;
    this.templatesProvider = templatesProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.pdfProvider = pdfProvider;
    this.sharerProvider = sharerProvider;
    this.weatherServiceProvider = weatherServiceProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public EventDetailViewModel get() {
    // Providers are queried left to right in constructor order. If one throws, creation stops
    // before any later provider is asked and before the constructor runs.
    return newInstance(repositoryProvider.get(), templatesProvider.get(), settingsRepositoryProvider.get(), pdfProvider.get(), sharerProvider.get(), weatherServiceProvider.get(), syncManagerProvider.get(), savedStateHandleProvider.get());
  }

  public static EventDetailViewModel_Factory create(
      Provider<EventRepository> repositoryProvider,
      Provider<TemplateRepository> templatesProvider,
      Provider<SettingsRepository> settingsRepositoryProvider, Provider<PdfExporter> pdfProvider,
      Provider<EventSharer> sharerProvider, Provider<WeatherService> weatherServiceProvider,
      Provider<SyncManager> syncManagerProvider, Provider<SavedStateHandle> savedStateHandleProvider) {
    // This is the only way to build a factory, since the constructor is private.
    return new EventDetailViewModel_Factory(repositoryProvider, templatesProvider, settingsRepositoryProvider, pdfProvider, sharerProvider, weatherServiceProvider, syncManagerProvider, savedStateHandleProvider);
  }

  public static EventDetailViewModel newInstance(EventRepository repository,
      TemplateRepository templates, SettingsRepository settingsRepository, PdfExporter pdf,
      EventSharer sharer, WeatherService weatherService, SyncManager syncManager,
      SavedStateHandle savedStateHandle) {
    // Lets callers pass resolved objects directly, with no provider involved.
    return new EventDetailViewModel(repository, templates, settingsRepository, pdf, sharer, weatherService, syncManager, savedStateHandle);
  }
}
