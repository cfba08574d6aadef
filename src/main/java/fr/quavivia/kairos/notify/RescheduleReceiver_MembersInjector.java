/*
 * Fills the scheduler, logger and scope fields of an existing RescheduleReceiver. create stores
 * one provider per field, and injectMembers resolves them in the order scheduler, logger, scope
 * and writes each through its static inject method. The alarm and notification-action receivers
 * are given a ReminderNotifier, but this receiver is given the ReminderScheduler and an AppLogger.
 */
package fr.quavivia.kairos.notify;

import dagger.MembersInjector;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.log.AppLogger;

import kotlinx.coroutines.CoroutineScope;

public final class RescheduleReceiver_MembersInjector implements MembersInjector<RescheduleReceiver> {
  private final Provider<ReminderScheduler> schedulerProvider;

  private final Provider<AppLogger> loggerProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private RescheduleReceiver_MembersInjector(Provider<ReminderScheduler> schedulerProvider,
      Provider<AppLogger> loggerProvider, Provider<CoroutineScope> scopeProvider) {
    this.schedulerProvider = schedulerProvider;
    this.loggerProvider = loggerProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public void injectMembers(RescheduleReceiver instance) {
    injectScheduler(instance, schedulerProvider.get());
    injectLogger(instance, loggerProvider.get());
    injectScope(instance, scopeProvider.get());
  }

  public static MembersInjector<RescheduleReceiver> create(
      Provider<ReminderScheduler> schedulerProvider, Provider<AppLogger> loggerProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new RescheduleReceiver_MembersInjector(schedulerProvider, loggerProvider, scopeProvider);
  }

  /**
   * Direct assignment, so the field must be visible within this package. Each static method sets
   * exactly one field and leaves the others untouched.
   */
  public static void injectScheduler(RescheduleReceiver instance, ReminderScheduler scheduler) {
    instance.scheduler = scheduler;
  }

  public static void injectLogger(RescheduleReceiver instance, AppLogger logger) {
    instance.logger = logger;
  }

  public static void injectScope(RescheduleReceiver instance, CoroutineScope scope) {
    instance.scope = scope;
  }
}
