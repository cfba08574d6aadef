/*
 * Builds HomeViewModel instances from three providers. create stores the providers, and each get()
 * pulls one EventRepository, one SettingsRepository and one SyncManager from them and hands them
 * to newInstance, which calls the constructor.
 */
package fr.quavivia.kairos.ui.home;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.repo.EventRepository;
import fr.quavivia.kairos.data.settings.SettingsRepository;
import fr.quavivia.kairos.data.sync.SyncManager;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<EventRepository> repositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<SyncManager> syncManagerProvider;

  /**
   * Private, so callers go through create; the providers are kept as given and are read only in
   * get().
   */
  private HomeViewModel_Factory(Provider<EventRepository> repositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SyncManager> syncManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.syncManagerProvider = syncManagerProvider;
  }

  @Override
  public HomeViewModel get() {
    // Every call makes a new HomeViewModel; whether its dependencies are shared depends on what
    // each provider returns.
    return newInstance(repositoryProvider.get(), settingsRepositoryProvider.get(), syncManagerProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<EventRepository> repositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SyncManager> syncManagerProvider) {
    return new HomeViewModel_Factory(repositoryProvider, settingsRepositoryProvider, syncManagerProvider);
  }

  public static HomeViewModel newInstance(EventRepository repository,
      SettingsRepository settingsRepository, SyncManager syncManager) {
    return new HomeViewModel(repository, settingsRepository, syncManager);
  }
}
