/*
 * Builds an UpdateNotifier for Dagger from a Context, the settings repository and a logger. create
 * wraps the three providers in a factory, and get resolves them in that order on each call before
 * passing them to newInstance, which calls the constructor.
 */
package fr.quavivia.kairos.data.update;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.log.AppLogger;
import fr.quavivia.kairos.data.settings.SettingsRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
})
public final class UpdateNotifier_Factory implements Factory<UpdateNotifier> {
  private final Provider<Context> contextProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<AppLogger> loggerProvider;

  private UpdateNotifier_Factory(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsProvider, Provider<AppLogger> loggerProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public UpdateNotifier get() {
    // No caching: each call asks all three providers again and returns a new UpdateNotifier.
    return newInstance(contextProvider.get(), settingsProvider.get(), loggerProvider.get());
  }

  public static UpdateNotifier_Factory create(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsProvider, Provider<AppLogger> loggerProvider) {
    return new UpdateNotifier_Factory(contextProvider, settingsProvider, loggerProvider);
  }

  // Lets code that already holds the three dependencies build the notifier directly.
  public static UpdateNotifier newInstance(Context context, SettingsRepository settings,
      AppLogger logger) {
    return new UpdateNotifier(context, settings, logger);
  }
}
