/*
 * Builds MaintenanceWorker by pairing a per-call Context and WorkerParameters with seven
 * dependencies held as providers: event and template repositories, log and change-log DAOs, a
 * reminder scheduler, settings and a logger. get reads all seven providers and forwards everything
 * to newInstance, which calls the constructor.
 */
package fr.quavivia.kairos.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.Provider;

import fr.quavivia.kairos.data.db.ChangeLogDao;
import fr.quavivia.kairos.data.db.LogDao;
import fr.quavivia.kairos.data.log.AppLogger;
import fr.quavivia.kairos.data.repo.EventRepository;
import fr.quavivia.kairos.data.repo.TemplateRepository;
import fr.quavivia.kairos.data.settings.SettingsRepository;
import fr.quavivia.kairos.notify.ReminderScheduler;

/**
 * get needs run-time arguments, so this class does not implement the no-argument Factory
 * interface. MaintenanceWorker_AssistedFactory_Impl calls it instead.
 */
public final class MaintenanceWorker_Factory {
  private final Provider<EventRepository> eventsProvider;

  private final Provider<TemplateRepository> templatesProvider;

  private final Provider<LogDao> logDaoProvider;

  private final Provider<ChangeLogDao> changeLogDaoProvider;

  private final Provider<ReminderScheduler> schedulerProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<AppLogger> loggerProvider;

  /**
   * Private, so create is the only way to obtain an instance. create takes the providers in the
   * same order as the fields.
   */
  private MaintenanceWorker_Factory(Provider<EventRepository> eventsProvider,
      Provider<TemplateRepository> templatesProvider, Provider<LogDao> logDaoProvider,
      Provider<ChangeLogDao> changeLogDaoProvider, Provider<ReminderScheduler> schedulerProvider,
      Provider<SettingsRepository> settingsProvider, Provider<AppLogger> loggerProvider) {
    this.eventsProvider = eventsProvider;
    this.templatesProvider = templatesProvider;
    this.logDaoProvider = logDaoProvider;
    this.changeLogDaoProvider = changeLogDaoProvider;
    this.schedulerProvider = schedulerProvider;
    this.settingsProvider = settingsProvider;
    this.loggerProvider = loggerProvider;
  }

  public MaintenanceWorker get(Context appContext, WorkerParameters params) {
    // Every provider is queried on each call, in field order, and a new worker is returned each
    // time. A provider that throws stops construction before the constructor runs.
    return newInstance(appContext, params, eventsProvider.get(), templatesProvider.get(), logDaoProvider.get(), changeLogDaoProvider.get(), schedulerProvider.get(), settingsProvider.get(), loggerProvider.get());
  }

  public static MaintenanceWorker_Factory create(Provider<EventRepository> eventsProvider,
      Provider<TemplateRepository> templatesProvider, Provider<LogDao> logDaoProvider,
      Provider<ChangeLogDao> changeLogDaoProvider, Provider<ReminderScheduler> schedulerProvider,
      Provider<SettingsRepository> settingsProvider, Provider<AppLogger> loggerProvider) {
    return new MaintenanceWorker_Factory(eventsProvider, templatesProvider, logDaoProvider, changeLogDaoProvider, schedulerProvider, settingsProvider, loggerProvider);
  }

  /**
   * Arguments reach the constructor by position: context, params, events, templates, logDao,
   * changeLogDao, scheduler, settings, then logger. Any change to the constructor's parameter list
   * must be mirrored here and in get.
   */
  public static MaintenanceWorker newInstance(Context appContext, WorkerParameters params,
      EventRepository events, TemplateRepository templates, LogDao logDao,
      ChangeLogDao changeLogDao, ReminderScheduler scheduler, SettingsRepository settings,
      AppLogger logger) {
    return new MaintenanceWorker(appContext, params, events, templates, logDao, changeLogDao, scheduler, settings, logger);
  }
}
