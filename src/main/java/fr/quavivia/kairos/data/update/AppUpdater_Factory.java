/*
 * Builds an AppUpdater for Dagger from a Context, the settings repository, a logger and a
 * CoroutineScope. create stores a provider for each, and each get call resolves all four in that
 * order and passes them through newInstance to the constructor.
 */
package fr.quavivia.kairos.data.update;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.log.AppLogger;
import fr.quavivia.kairos.data.settings.SettingsRepository;

import kotlinx.coroutines.CoroutineScope;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
})
public final class AppUpdater_Factory implements Factory<AppUpdater> {
  private final Provider<Context> contextProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<AppLogger> loggerProvider;

  // The scope comes from its provider, so this factory does not create, own or cancel it; its
  // lifetime is set wherever it is bound.
  private final Provider<CoroutineScope> scopeProvider;

  private AppUpdater_Factory(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsProvider, Provider<AppLogger> loggerProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.loggerProvider = loggerProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public AppUpdater get() {
    return newInstance(contextProvider.get(), settingsProvider.get(), loggerProvider.get(), scopeProvider.get());
  }

  public static AppUpdater_Factory create(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsProvider, Provider<AppLogger> loggerProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new AppUpdater_Factory(contextProvider, settingsProvider, loggerProvider, scopeProvider);
  }

  // Direct path for callers holding all four dependencies; nothing is cached.
  public static AppUpdater newInstance(Context context, SettingsRepository settings,
      AppLogger logger, CoroutineScope scope) {
    return new AppUpdater(context, settings, logger, scope);
  }
}
