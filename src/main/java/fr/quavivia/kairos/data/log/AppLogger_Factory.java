/*
 * Builds AppLogger objects from a log DAO, the settings repository and a coroutine scope. get
 * resolves the three providers in constructor order and passes them to newInstance, which calls
 * the constructor directly. newInstance can also be used where the three dependencies are already
 * in hand.
 */
package fr.quavivia.kairos.data.log;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.db.LogDao;
import fr.quavivia.kairos.data.settings.SettingsRepository;

import kotlinx.coroutines.CoroutineScope;

public final class AppLogger_Factory implements Factory<AppLogger> {
  private final Provider<LogDao> logDaoProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private AppLogger_Factory(Provider<LogDao> logDaoProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.logDaoProvider = logDaoProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public AppLogger get() {
    return newInstance(logDaoProvider.get(), settingsRepositoryProvider.get(), scopeProvider.get());
  }

  public static AppLogger_Factory create(Provider<LogDao> logDaoProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new AppLogger_Factory(logDaoProvider, settingsRepositoryProvider, scopeProvider);
  }

  public static AppLogger newInstance(LogDao logDao, SettingsRepository settingsRepository,
      CoroutineScope scope) {
    return new AppLogger(logDao, settingsRepository, scope);
  }
}
