/*
 * Implements the assisted factory by delegating to IconSwitchWorker_Factory, passing the run-time
 * Context and WorkerParameters through unchanged.
 */
package fr.quavivia.kairos.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class IconSwitchWorker_AssistedFactory_Impl implements IconSwitchWorker_AssistedFactory {
  private final IconSwitchWorker_Factory delegateFactory;

  IconSwitchWorker_AssistedFactory_Impl(IconSwitchWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public IconSwitchWorker create(
      Context appContext, WorkerParameters workerParams) {
    // The delegate supplies the icons and logger from its providers on each call.
    return delegateFactory.get(appContext, workerParams);
  }

  /**
   * Both static methods wrap one new instance in an InstanceFactory. They differ only in whether
   * the returned Provider is the javax.inject type or the Dagger internal type.
   */
  public static Provider<IconSwitchWorker_AssistedFactory> create(
      IconSwitchWorker_Factory delegateFactory) {
    return InstanceFactory.create(new IconSwitchWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<IconSwitchWorker_AssistedFactory> createFactoryProvider(
      IconSwitchWorker_Factory delegateFactory) {
    return InstanceFactory.create(new IconSwitchWorker_AssistedFactory_Impl(delegateFactory));
  }
}
