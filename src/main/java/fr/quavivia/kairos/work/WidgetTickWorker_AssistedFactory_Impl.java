/*
 * Implements the WidgetTickWorker assisted factory by handing every create call to a
 * WidgetTickWorker_Factory. The two static methods wrap one new instance in an InstanceFactory, so
 * each get on the returned provider yields that same factory object.
 */
package fr.quavivia.kairos.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class WidgetTickWorker_AssistedFactory_Impl implements WidgetTickWorker_AssistedFactory {
  private final WidgetTickWorker_Factory delegateFactory;

  WidgetTickWorker_AssistedFactory_Impl(WidgetTickWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  /**
   * Forwards the caller's context and params unchanged, so every call builds a new worker through
   * the delegate.
   */
  @Override
  public WidgetTickWorker create(Context context, WorkerParameters params) {
    return delegateFactory.get(context, params);
  }

  public static Provider<WidgetTickWorker_AssistedFactory> create(
      WidgetTickWorker_Factory delegateFactory) {
    return InstanceFactory.create(new WidgetTickWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Does the same as the create method above, but returns Dagger's own Provider type rather than
   * javax.inject's.
   */
  public static dagger.internal.Provider<WidgetTickWorker_AssistedFactory> createFactoryProvider(
      WidgetTickWorker_Factory delegateFactory) {
    return InstanceFactory.create(new WidgetTickWorker_AssistedFactory_Impl(delegateFactory));
  }
}
