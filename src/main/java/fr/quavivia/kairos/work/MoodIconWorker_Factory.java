/*
 * Builds MoodIconWorker by combining a per-call Context and WorkerParameters with a LauncherIcons
 * and an AppLogger taken from stored providers.
 */
package fr.quavivia.kairos.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.Provider;

import fr.quavivia.kairos.data.log.AppLogger;
import fr.quavivia.kairos.launcher.LauncherIcons;

/**
 * get takes run-time arguments, so this class does not implement the no-argument Factory
 * interface. MoodIconWorker_AssistedFactory_Impl calls it instead.
 */
public final class MoodIconWorker_Factory {
  private final Provider<LauncherIcons> iconsProvider;

  private final Provider<AppLogger> loggerProvider;

  private MoodIconWorker_Factory(Provider<LauncherIcons> iconsProvider,
      Provider<AppLogger> loggerProvider) {
    this.iconsProvider = iconsProvider;
    this.loggerProvider = loggerProvider;
  }

  public MoodIconWorker get(Context appContext, WorkerParameters params) {
    // Providers are read on each call, so each worker gets whatever instances those providers
    // return at that moment.
    return newInstance(appContext, params, iconsProvider.get(), loggerProvider.get());
  }

  public static MoodIconWorker_Factory create(Provider<LauncherIcons> iconsProvider,
      Provider<AppLogger> loggerProvider) {
    return new MoodIconWorker_Factory(iconsProvider, loggerProvider);
  }

  public static MoodIconWorker newInstance(Context appContext, WorkerParameters params,
      LauncherIcons icons, AppLogger logger) {
    return new MoodIconWorker(appContext, params, icons, logger);
  }
}
