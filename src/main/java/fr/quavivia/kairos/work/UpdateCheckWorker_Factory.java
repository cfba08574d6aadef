/*
 * Builds UpdateCheckWorker objects by joining a caller-supplied context and WorkerParameters with
 * a settings repository, an updater, a notifier and a logger read from providers. create stores
 * the four providers once. get reads every provider on each call, and newInstance only forwards
 * its six arguments to the constructor in the same order.
 */
package fr.quavivia.kairos.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.Provider;

import fr.quavivia.kairos.data.log.AppLogger;
import fr.quavivia.kairos.data.settings.SettingsRepository;
import fr.quavivia.kairos.data.update.AppUpdater;
import fr.quavivia.kairos.data.update.UpdateNotifier;

public final class UpdateCheckWorker_Factory {
  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<AppUpdater> updaterProvider;

  private final Provider<UpdateNotifier> notifierProvider;

  private final Provider<AppLogger> loggerProvider;

  /**
   * Private, so create is the only way to obtain this factory; the stored providers are final and
   * never swapped.
   */
  private UpdateCheckWorker_Factory(Provider<SettingsRepository> settingsProvider,
      Provider<AppUpdater> updaterProvider, Provider<UpdateNotifier> notifierProvider,
      Provider<AppLogger> loggerProvider) {
    this.settingsProvider = settingsProvider;
    this.updaterProvider = updaterProvider;
    this.notifierProvider = notifierProvider;
    this.loggerProvider = loggerProvider;
  }

  /**
   * The context and params are passed through untouched, and a new worker is built on each call.
   */
  public UpdateCheckWorker get(Context context, WorkerParameters params) {
    return newInstance(context, params, settingsProvider.get(), updaterProvider.get(), notifierProvider.get(), loggerProvider.get());
  }

  public static UpdateCheckWorker_Factory create(Provider<SettingsRepository> settingsProvider,
      Provider<AppUpdater> updaterProvider, Provider<UpdateNotifier> notifierProvider,
      Provider<AppLogger> loggerProvider) {
    return new UpdateCheckWorker_Factory(settingsProvider, updaterProvider, notifierProvider, loggerProvider);
  }

  /**
   * The argument order must match UpdateCheckWorker's constructor: context, params, settings,
   * updater, notifier, logger.
   */
  public static UpdateCheckWorker newInstance(Context context, WorkerParameters params,
      SettingsRepository settings, AppUpdater updater, UpdateNotifier notifier, AppLogger logger) {
    return new UpdateCheckWorker(context, params, settings, updater, notifier, logger);
  }
}
