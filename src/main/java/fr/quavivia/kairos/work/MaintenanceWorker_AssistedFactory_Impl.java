/*
 * Implements the assisted factory by forwarding the run-time Context and WorkerParameters to
 * MaintenanceWorker_Factory.
 */
package fr.quavivia.kairos.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class MaintenanceWorker_AssistedFactory_Impl implements MaintenanceWorker_AssistedFactory {
  private final MaintenanceWorker_Factory delegateFactory;

  MaintenanceWorker_AssistedFactory_Impl(MaintenanceWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public MaintenanceWorker create(Context appContext,
      WorkerParameters workerParams) {
    // All seven non-assisted dependencies come from the delegate's providers, read anew on each
    // call.
    return delegateFactory.get(appContext, workerParams);
  }

  /**
   * Both static methods wrap one new instance in an InstanceFactory. The only difference is
   * whether the returned Provider is the javax.inject type or the Dagger internal type.
   */
  public static Provider<MaintenanceWorker_AssistedFactory> create(
      MaintenanceWorker_Factory delegateFactory) {
    return InstanceFactory.create(new MaintenanceWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<MaintenanceWorker_AssistedFactory> createFactoryProvider(
      MaintenanceWorker_Factory delegateFactory) {
    return InstanceFactory.create(new MaintenanceWorker_AssistedFactory_Impl(delegateFactory));
  }
}
