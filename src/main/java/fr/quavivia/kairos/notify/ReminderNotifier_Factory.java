/*
 * Builds ReminderNotifier objects from six providers: a Context, EventRepository,
 * ReminderStateDao, SettingsRepository, ReminderScheduler and AppLogger. create holds the
 * providers, and get resolves them all on every call and passes the results through newInstance to
 * the ReminderNotifier constructor. Because a ReminderScheduler is one of the inputs, resolving a
 * notifier also resolves a scheduler. The scheduler's own factory takes no notifier, so the
 * dependency runs in one direction only.
 */
package fr.quavivia.kairos.notify;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.db.ReminderStateDao;
import fr.quavivia.kairos.data.log.AppLogger;
import fr.quavivia.kairos.data.repo.EventRepository;
import fr.quavivia.kairos.data.settings.SettingsRepository;

public final class ReminderNotifier_Factory implements Factory<ReminderNotifier> {
  private final Provider<Context> contextProvider;

  private final Provider<EventRepository> eventsProvider;

  private final Provider<ReminderStateDao> reminderStateDaoProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<ReminderScheduler> schedulerProvider;

  private final Provider<AppLogger> loggerProvider;

  private ReminderNotifier_Factory(Provider<Context> contextProvider,
      Provider<EventRepository> eventsProvider,
      Provider<ReminderStateDao> reminderStateDaoProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<ReminderScheduler> schedulerProvider, Provider<AppLogger> loggerProvider) {
    this.contextProvider = contextProvider;
    this.eventsProvider = eventsProvider;
    this.reminderStateDaoProvider = reminderStateDaoProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.schedulerProvider = schedulerProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public ReminderNotifier get() {
    // Arguments are evaluated left to right. The scheduler provider is therefore asked after the
    // context, events, state DAO and settings providers and before the logger. A failure at any
    // step leaves no ReminderNotifier built.
    return newInstance(contextProvider.get(), eventsProvider.get(), reminderStateDaoProvider.get(), settingsRepositoryProvider.get(), schedulerProvider.get(), loggerProvider.get());
  }

  public static ReminderNotifier_Factory create(Provider<Context> contextProvider,
      Provider<EventRepository> eventsProvider,
      Provider<ReminderStateDao> reminderStateDaoProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<ReminderScheduler> schedulerProvider, Provider<AppLogger> loggerProvider) {
    return new ReminderNotifier_Factory(contextProvider, eventsProvider, reminderStateDaoProvider, settingsRepositoryProvider, schedulerProvider, loggerProvider);
  }

  /**
   * Lets a caller that already holds all six objects build a notifier without providers.
   */
  public static ReminderNotifier newInstance(Context context, EventRepository events,
      ReminderStateDao reminderStateDao, SettingsRepository settingsRepository,
      ReminderScheduler scheduler, AppLogger logger) {
    return new ReminderNotifier(context, events, reminderStateDao, settingsRepository, scheduler, logger);
  }
}
