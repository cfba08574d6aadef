/*
 * Builds MainViewModel objects for Dagger from four dependency providers. create wraps the
 * providers in a factory, and each get() call takes one value from every provider and passes them
 * to newInstance, which calls the view model constructor directly. The factory keeps no state
 * beyond the four provider references it holds for its lifetime.
 */
package fr.quavivia.kairos.ui;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.repo.EventRepository;
import fr.quavivia.kairos.data.settings.SettingsRepository;
import fr.quavivia.kairos.data.sync.SyncManager;
import fr.quavivia.kairos.data.update.AppUpdater;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<EventRepository> eventsProvider;

  private final Provider<SyncManager> syncProvider;

  private final Provider<AppUpdater> updaterProvider;

  private MainViewModel_Factory(Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<EventRepository> eventsProvider, Provider<SyncManager> syncProvider,
      Provider<AppUpdater> updaterProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.eventsProvider = eventsProvider;
    this.syncProvider = syncProvider;
    this.updaterProvider = updaterProvider;
  }

  @Override
  public MainViewModel get() {
    // Java evaluates arguments left to right, so the providers are asked in constructor-parameter
    // order. Whether each call yields a fresh or a shared object depends on the provider.
    return newInstance(settingsRepositoryProvider.get(), eventsProvider.get(), syncProvider.get(), updaterProvider.get());
  }

  public static MainViewModel_Factory create(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<EventRepository> eventsProvider, Provider<SyncManager> syncProvider,
      Provider<AppUpdater> updaterProvider) {
    // The constructor is private, so this is the only way to obtain a factory.
    return new MainViewModel_Factory(settingsRepositoryProvider, eventsProvider, syncProvider, updaterProvider);
  }

  public static MainViewModel newInstance(SettingsRepository settingsRepository,
      EventRepository events, SyncManager sync, AppUpdater updater) {
    // Takes dependencies that are already resolved and touches no provider.
    return new MainViewModel(settingsRepository, events, sync, updater);
  }
}
