/*
 * Builds ReminderScheduler objects from providers of a Context, EventRepository, ReminderStateDao,
 * SettingsRepository and AppLogger. get resolves all five on every call and passes them through
 * newInstance to the ReminderScheduler constructor. The inputs are the notifier's inputs minus the
 * scheduler itself, so ReminderNotifier can take a scheduler without forming a cycle.
 */
package fr.quavivia.kairos.notify;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.db.ReminderStateDao;
import fr.quavivia.kairos.data.log.AppLogger;
import fr.quavivia.kairos.data.repo.EventRepository;
import fr.quavivia.kairos.data.settings.SettingsRepository;

public final class ReminderScheduler_Factory implements Factory<ReminderScheduler> {
  private final Provider<Context> contextProvider;

  private final Provider<EventRepository> eventsProvider;

  private final Provider<ReminderStateDao> reminderStateDaoProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<AppLogger> loggerProvider;

  private ReminderScheduler_Factory(Provider<Context> contextProvider,
      Provider<EventRepository> eventsProvider,
      Provider<ReminderStateDao> reminderStateDaoProvider,
      Provider<SettingsRepository> settingsProvider, Provider<AppLogger> loggerProvider) {
    this.contextProvider = contextProvider;
    this.eventsProvider = eventsProvider;
    this.reminderStateDaoProvider = reminderStateDaoProvider;
    this.settingsProvider = settingsProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public ReminderScheduler get() {
    // Each call returns a new ReminderScheduler. Whether its repositories and DAO are shared with
    // a ReminderNotifier depends on the providers passed to create.
    return newInstance(contextProvider.get(), eventsProvider.get(), reminderStateDaoProvider.get(), settingsProvider.get(), loggerProvider.get());
  }

  public static ReminderScheduler_Factory create(Provider<Context> contextProvider,
      Provider<EventRepository> eventsProvider,
      Provider<ReminderStateDao> reminderStateDaoProvider, Provider<SettingsRepository> settingsProvider,
      Provider<AppLogger> loggerProvider) {
    return new ReminderScheduler_Factory(contextProvider, eventsProvider, reminderStateDaoProvider, settingsProvider, loggerProvider);
  }

  /**
   * Builds a scheduler directly from ready objects, bypassing the providers.
   */
  public static ReminderScheduler newInstance(Context context, EventRepository events,
      ReminderStateDao reminderStateDao, SettingsRepository settings, AppLogger logger) {
    return new ReminderScheduler(context, events, reminderStateDao, settings, logger);
  }
}
