/*
 * Implements the assisted factory by passing the run-time Context and WorkerParameters to
 * MoodIconWorker_Factory.
 */
package fr.quavivia.kairos.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class MoodIconWorker_AssistedFactory_Impl implements MoodIconWorker_AssistedFactory {
  private final MoodIconWorker_Factory delegateFactory;

  MoodIconWorker_AssistedFactory_Impl(MoodIconWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public MoodIconWorker create(Context appContext, WorkerParameters workerParams) {
    // The icons and logger come from the delegate's providers, read on each call.
    return delegateFactory.get(appContext, workerParams);
  }

  /**
   * Both static methods wrap one new instance in an InstanceFactory. They differ only in whether
   * the returned Provider is the javax.inject type or the Dagger internal type.
   */
  public static Provider<MoodIconWorker_AssistedFactory> create(
      MoodIconWorker_Factory delegateFactory) {
    return InstanceFactory.create(new MoodIconWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<MoodIconWorker_AssistedFactory> createFactoryProvider(
      MoodIconWorker_Factory delegateFactory) {
    return InstanceFactory.create(new MoodIconWorker_AssistedFactory_Impl(delegateFactory));
  }
}
