/*
 * Builds LauncherIcons objects from providers of a Context, SettingsRepository, EventRepository
 * and AppLogger. The constructor is private, so create is the only way to obtain the factory. get
 * resolves the four providers on every call and passes the values to newInstance, which runs the
 * LauncherIcons constructor. Here the settings provider comes before the events provider, and the
 * order in get, create and newInstance must stay aligned with the LauncherIcons constructor.
 */
package fr.quavivia.kairos.launcher;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.log.AppLogger;
import fr.quavivia.kairos.data.repo.EventRepository;
import fr.quavivia.kairos.data.settings.SettingsRepository;

public final class LauncherIcons_Factory implements Factory<LauncherIcons> {
  private final Provider<Context> contextProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<EventRepository> eventsProvider;

  private final Provider<AppLogger> loggerProvider;

  private LauncherIcons_Factory(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsProvider, Provider<EventRepository> eventsProvider,
      Provider<AppLogger> loggerProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.eventsProvider = eventsProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public LauncherIcons get() {
    return newInstance(contextProvider.get(), settingsProvider.get(), eventsProvider.get(), loggerProvider.get());
  }

  public static LauncherIcons_Factory create(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsProvider, Provider<EventRepository> eventsProvider,
      Provider<AppLogger> loggerProvider) {
    return new LauncherIcons_Factory(contextProvider, settingsProvider, eventsProvider, loggerProvider);
  }

  public static LauncherIcons newInstance(Context context, SettingsRepository settings,
      EventRepository events, AppLogger logger) {
    return new LauncherIcons(context, settings, events, logger);
  }
}
