/*
 * Builds SettingsViewModel instances from eight providers: a Context, settings and event
 * repositories, a change tracker, a log DAO, a logger, an updater and launcher icons. create
 * stores the providers, and each get() asks every provider for one value and passes the eight
 * values to newInstance, which calls the constructor. The parameter order is the same in the
 * constructor, create, get and newInstance, so adding or reordering a dependency means changing
 * all four together.
 */
package fr.quavivia.kairos.ui.settings;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.db.LogDao;
import fr.quavivia.kairos.data.log.AppLogger;
import fr.quavivia.kairos.data.repo.ChangeTracker;
import fr.quavivia.kairos.data.repo.EventRepository;
import fr.quavivia.kairos.data.settings.SettingsRepository;
import fr.quavivia.kairos.data.update.AppUpdater;
import fr.quavivia.kairos.launcher.LauncherIcons;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<EventRepository> eventsProvider;

  private final Provider<ChangeTracker> trackerProvider;

  private final Provider<LogDao> logDaoProvider;

  private final Provider<AppLogger> loggerProvider;

  private final Provider<AppUpdater> updaterProvider;

  private final Provider<LauncherIcons> launcherIconsProvider;

  /**
   * Private, so create is the entry point. Nothing is read from the providers here, so building
   * the factory does not touch the dependencies.
   */
  private SettingsViewModel_Factory(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<EventRepository> eventsProvider, Provider<ChangeTracker> trackerProvider,
      Provider<LogDao> logDaoProvider, Provider<AppLogger> loggerProvider,
      Provider<AppUpdater> updaterProvider, Provider<LauncherIcons> launcherIconsProvider) {
    this.contextProvider = contextProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.eventsProvider = eventsProvider;
    this.trackerProvider = trackerProvider;
    this.logDaoProvider = logDaoProvider;
    this.loggerProvider = loggerProvider;
    this.updaterProvider = updaterProvider;
    this.launcherIconsProvider = launcherIconsProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Providers are read left to right in constructor order, and a new SettingsViewModel is
    // returned each time.
    return newInstance(contextProvider.get(), settingsRepositoryProvider.get(), eventsProvider.get(), trackerProvider.get(), logDaoProvider.get(), loggerProvider.get(), updaterProvider.get(), launcherIconsProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<EventRepository> eventsProvider, Provider<ChangeTracker> trackerProvider,
      Provider<LogDao> logDaoProvider, Provider<AppLogger> loggerProvider,
      Provider<AppUpdater> updaterProvider, Provider<LauncherIcons> launcherIconsProvider) {
    return new SettingsViewModel_Factory(contextProvider, settingsRepositoryProvider, eventsProvider, trackerProvider, logDaoProvider, loggerProvider, updaterProvider, launcherIconsProvider);
  }

  /**
   * Takes dependencies that are already resolved, for use without providers.
   */
  public static SettingsViewModel newInstance(Context context,
      SettingsRepository settingsRepository, EventRepository events, ChangeTracker tracker,
      LogDao logDao, AppLogger logger, AppUpdater updater, LauncherIcons launcherIcons) {
    return new SettingsViewModel(context, settingsRepository, events, tracker, logDao, logger, updater, launcherIcons);
  }
}
