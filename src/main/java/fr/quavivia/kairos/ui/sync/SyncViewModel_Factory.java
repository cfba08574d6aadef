/*
 * Builds SyncViewModel instances from seven providers: a Context, settings, a secret store, the
 * sync manager, a work scheduler, and conflict and change-log DAOs. create wraps the providers,
 * and each get() reads all seven once, in constructor order, and hands them to newInstance, which
 * calls the constructor. The order is repeated in the constructor, create, get and newInstance, so
 * a change to the dependency list has to be made in each.
 */
package fr.quavivia.kairos.ui.sync;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.db.ChangeLogDao;
import fr.quavivia.kairos.data.db.ConflictDao;
import fr.quavivia.kairos.data.settings.SecretStore;
import fr.quavivia.kairos.data.settings.SettingsRepository;
import fr.quavivia.kairos.data.sync.SyncManager;
import fr.quavivia.kairos.work.WorkScheduler;

public final class SyncViewModel_Factory implements Factory<SyncViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<SecretStore> secretsProvider;

  private final Provider<SyncManager> syncProvider;

  private final Provider<WorkScheduler> workProvider;

  private final Provider<ConflictDao> conflictDaoProvider;

  private final Provider<ChangeLogDao> changeLogDaoProvider;

  /**
   * Private, so instances come from create; it only stores the providers.
   */
  private SyncViewModel_Factory(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider, Provider<SecretStore> secretsProvider,
      Provider<SyncManager> syncProvider, Provider<WorkScheduler> workProvider,
      Provider<ConflictDao> conflictDaoProvider, Provider<ChangeLogDao> changeLogDaoProvider) {
    this.contextProvider = contextProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.secretsProvider = secretsProvider;
    this.syncProvider = syncProvider;
    this.workProvider = workProvider;
    this.conflictDaoProvider = conflictDaoProvider;
    this.changeLogDaoProvider = changeLogDaoProvider;
  }

  @Override
  public SyncViewModel get() {
    // Each call yields a new SyncViewModel; any shared state comes from what the providers return.
    return newInstance(contextProvider.get(), settingsRepositoryProvider.get(), secretsProvider.get(), syncProvider.get(), workProvider.get(), conflictDaoProvider.get(), changeLogDaoProvider.get());
  }

  public static SyncViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider, Provider<SecretStore> secretsProvider,
      Provider<SyncManager> syncProvider, Provider<WorkScheduler> workProvider,
      Provider<ConflictDao> conflictDaoProvider, Provider<ChangeLogDao> changeLogDaoProvider) {
    return new SyncViewModel_Factory(contextProvider, settingsRepositoryProvider, secretsProvider, syncProvider, workProvider, conflictDaoProvider, changeLogDaoProvider);
  }

  /**
   * Direct path for callers that already hold the seven dependencies.
   */
  public static SyncViewModel newInstance(Context context,
      SettingsRepository settingsRepository, SecretStore secrets, SyncManager sync,
      WorkScheduler work, ConflictDao conflictDao, ChangeLogDao changeLogDao) {
    return new SyncViewModel(context, settingsRepository, secrets, sync, work, conflictDao, changeLogDao);
  }
}
