/*
 * Builds SyncWorker objects from two kinds of input: a context and WorkerParameters passed in on
 * each call, and a SyncManager and AppLogger read from providers. It has no no-argument get,
 * because the caller must supply the first two values every time.
 */
package fr.quavivia.kairos.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.Provider;

import fr.quavivia.kairos.data.log.AppLogger;
import fr.quavivia.kairos.data.sync.SyncManager;

public final class SyncWorker_Factory {
  private final Provider<SyncManager> syncProvider;

  private final Provider<AppLogger> loggerProvider;

  private SyncWorker_Factory(Provider<SyncManager> syncProvider,
      Provider<AppLogger> loggerProvider) {
    this.syncProvider = syncProvider;
    this.loggerProvider = loggerProvider;
  }

  /**
   * Both providers are read again on each call, so every call yields a separate worker.
   */
  public SyncWorker get(Context context, WorkerParameters params) {
    return newInstance(context, params, syncProvider.get(), loggerProvider.get());
  }

  public static SyncWorker_Factory create(Provider<SyncManager> syncProvider,
      Provider<AppLogger> loggerProvider) {
    return new SyncWorker_Factory(syncProvider, loggerProvider);
  }

  public static SyncWorker newInstance(Context context, WorkerParameters params, SyncManager sync,
      AppLogger logger) {
    return new SyncWorker(context, params, sync, logger);
  }
}
