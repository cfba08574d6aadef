/*
 * Creates ChangeTracker objects from the settings repository and the change log DAO. get resolves
 * both providers on each call and hands them to newInstance, which calls the constructor with
 * settings first and the DAO second.
 */
package fr.quavivia.kairos.data.repo;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.db.ChangeLogDao;
import fr.quavivia.kairos.data.settings.SettingsRepository;

public final class ChangeTracker_Factory implements Factory<ChangeTracker> {
  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<ChangeLogDao> changeLogDaoProvider;

  private ChangeTracker_Factory(Provider<SettingsRepository> settingsProvider,
      Provider<ChangeLogDao> changeLogDaoProvider) {
    this.settingsProvider = settingsProvider;
    this.changeLogDaoProvider = changeLogDaoProvider;
  }

  @Override
  public ChangeTracker get() {
    return newInstance(settingsProvider.get(), changeLogDaoProvider.get());
  }

  public static ChangeTracker_Factory create(Provider<SettingsRepository> settingsProvider,
      Provider<ChangeLogDao> changeLogDaoProvider) {
    return new ChangeTracker_Factory(settingsProvider, changeLogDaoProvider);
  }

  /**
   * Static, so callers that already hold both objects can build a tracker without wrapping them in
   * providers.
   */
  public static ChangeTracker newInstance(SettingsRepository settings, ChangeLogDao changeLogDao) {
    return new ChangeTracker(settings, changeLogDao);
  }
}
