/*
 * Builds PdfExporter objects. create stores providers for a Context, EventRepository,
 * SettingsRepository and AppLogger, and each get call resolves all four and passes them through
 * newInstance to the PdfExporter constructor. A caller that already holds the four objects can
 * call newInstance directly and skip the providers.
 */
package fr.quavivia.kairos.export;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.log.AppLogger;
import fr.quavivia.kairos.data.repo.EventRepository;
import fr.quavivia.kairos.data.settings.SettingsRepository;

public final class PdfExporter_Factory implements Factory<PdfExporter> {
  private final Provider<Context> contextProvider;

  private final Provider<EventRepository> eventsProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<AppLogger> loggerProvider;

  private PdfExporter_Factory(Provider<Context> contextProvider,
      Provider<EventRepository> eventsProvider, Provider<SettingsRepository> settingsProvider,
      Provider<AppLogger> loggerProvider) {
    this.contextProvider = contextProvider;
    this.eventsProvider = eventsProvider;
    this.settingsProvider = settingsProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public PdfExporter get() {
    // Every call constructs a new PdfExporter. The providers are asked in argument order, so a
    // failing provider stops the later ones from being called.
    return newInstance(contextProvider.get(), eventsProvider.get(), settingsProvider.get(), loggerProvider.get());
  }

  public static PdfExporter_Factory create(Provider<Context> contextProvider,
      Provider<EventRepository> eventsProvider, Provider<SettingsRepository> settingsProvider,
      Provider<AppLogger> loggerProvider) {
    return new PdfExporter_Factory(contextProvider, eventsProvider, settingsProvider, loggerProvider);
  }

  public static PdfExporter newInstance(Context context, EventRepository events,
      SettingsRepository settings, AppLogger logger) {
    return new PdfExporter(context, events, settings, logger);
  }
}
