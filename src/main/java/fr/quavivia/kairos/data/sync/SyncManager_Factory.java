/*
 * Builds a SyncManager for Dagger from seven dependencies, including a LocalStore and a
 * ConflictDao. create stores one provider for each, and get asks every provider for a value on
 * each call and hands them to newInstance, which calls the SyncManager constructor. Because
 * LocalStore comes through its own provider, building a SyncManager also triggers building or
 * fetching a LocalStore.
 */
package fr.quavivia.kairos.data.sync;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.db.ConflictDao;
import fr.quavivia.kairos.data.log.AppLogger;
import fr.quavivia.kairos.data.repo.ChangeTracker;
import fr.quavivia.kairos.data.settings.SecretStore;
import fr.quavivia.kairos.data.settings.SettingsRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
})
public final class SyncManager_Factory implements Factory<SyncManager> {
  // Providers are held rather than values, so dependencies are resolved at each get call instead
  // of when the factory is created.
  private final Provider<Context> contextProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<SecretStore> secretsProvider;

  private final Provider<LocalStore> localProvider;

  private final Provider<ConflictDao> conflictDaoProvider;

  private final Provider<ChangeTracker> trackerProvider;

  private final Provider<AppLogger> loggerProvider;

  private SyncManager_Factory(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsProvider, Provider<SecretStore> secretsProvider,
      Provider<LocalStore> localProvider, Provider<ConflictDao> conflictDaoProvider,
      Provider<ChangeTracker> trackerProvider, Provider<AppLogger> loggerProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.secretsProvider = secretsProvider;
    this.localProvider = localProvider;
    this.conflictDaoProvider = conflictDaoProvider;
    this.trackerProvider = trackerProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public SyncManager get() {
    // Arguments are evaluated left to right, so the Context provider runs first and the logger
    // provider last; a failure in any of them stops construction.
    return newInstance(contextProvider.get(), settingsProvider.get(), secretsProvider.get(), localProvider.get(), conflictDaoProvider.get(), trackerProvider.get(), loggerProvider.get());
  }

  public static SyncManager_Factory create(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsProvider, Provider<SecretStore> secretsProvider,
      Provider<LocalStore> localProvider, Provider<ConflictDao> conflictDaoProvider,
      Provider<ChangeTracker> trackerProvider, Provider<AppLogger> loggerProvider) {
    return new SyncManager_Factory(contextProvider, settingsProvider, secretsProvider, localProvider, conflictDaoProvider, trackerProvider, loggerProvider);
  }

  // Direct construction path for callers that already have all seven objects; nothing is checked
  // or cached here.
  public static SyncManager newInstance(Context context, SettingsRepository settings,
      SecretStore secrets, LocalStore local, ConflictDao conflictDao, ChangeTracker tracker,
      AppLogger logger) {
    return new SyncManager(context, settings, secrets, local, conflictDao, tracker, logger);
  }
}
