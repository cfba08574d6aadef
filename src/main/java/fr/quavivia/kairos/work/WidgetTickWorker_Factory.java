/*
 * Builds WidgetTickWorker objects from a caller-supplied context and WorkerParameters plus a
 * WorkScheduler read from a provider.
 */
package fr.quavivia.kairos.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.Provider;

public final class WidgetTickWorker_Factory {
  private final Provider<WorkScheduler> workProvider;

  private WidgetTickWorker_Factory(Provider<WorkScheduler> workProvider) {
    this.workProvider = workProvider;
  }

  /**
   * The provider is read again on each call, and a new worker is built every time.
   */
  public WidgetTickWorker get(Context context, WorkerParameters params) {
    return newInstance(context, params, workProvider.get());
  }

  public static WidgetTickWorker_Factory create(Provider<WorkScheduler> workProvider) {
    return new WidgetTickWorker_Factory(workProvider);
  }

  public static WidgetTickWorker newInstance(Context context, WorkerParameters params,
      WorkScheduler work) {
    return new WidgetTickWorker(context, params, work);
  }
}
