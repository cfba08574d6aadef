/*
 * Builds WorkScheduler objects by reading a context and a settings repository from providers and
 * passing both to the WorkScheduler constructor. Nothing in this class keeps one scheduler for
 * reuse, so sharing a scheduler between its users depends on how this factory is bound.
 */
package fr.quavivia.kairos.work;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.settings.SettingsRepository;

public final class WorkScheduler_Factory implements Factory<WorkScheduler> {
  private final Provider<Context> contextProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private WorkScheduler_Factory(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public WorkScheduler get() {
    // Both providers are read on every call, and each call returns a new WorkScheduler.
    return newInstance(contextProvider.get(), settingsProvider.get());
  }

  public static WorkScheduler_Factory create(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsProvider) {
    return new WorkScheduler_Factory(contextProvider, settingsProvider);
  }

  public static WorkScheduler newInstance(Context context, SettingsRepository settings) {
    return new WorkScheduler(context, settings);
  }
}
