/*
 * Builds NetworkMonitor objects by reading one value from each of five providers (context, work
 * scheduler, settings, logger, coroutine scope) and passing them to the NetworkMonitor
 * constructor. create wraps the providers once, and each later get call reads all five providers
 * again. Whether the same scheduler, settings or scope object is shared between monitors therefore
 * depends on how those providers are bound, not on this class. newInstance builds a monitor
 * directly for callers that already hold the five values.
 */
package fr.quavivia.kairos.work;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.log.AppLogger;
import fr.quavivia.kairos.data.settings.SettingsRepository;

import kotlinx.coroutines.CoroutineScope;

public final class NetworkMonitor_Factory implements Factory<NetworkMonitor> {
  private final Provider<Context> contextProvider;

  private final Provider<WorkScheduler> workProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<AppLogger> loggerProvider;

  private final Provider<CoroutineScope> scopeProvider;

  /**
   * Private, so create is the only way to obtain this factory.
   */
  private NetworkMonitor_Factory(Provider<Context> contextProvider,
      Provider<WorkScheduler> workProvider, Provider<SettingsRepository> settingsProvider,
      Provider<AppLogger> loggerProvider, Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.workProvider = workProvider;
    this.settingsProvider = settingsProvider;
    this.loggerProvider = loggerProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public NetworkMonitor get() {
    // The providers are read in constructor-argument order, and a new NetworkMonitor is built on
    // every call; this class caches nothing.
    return newInstance(contextProvider.get(), workProvider.get(), settingsProvider.get(), loggerProvider.get(), scopeProvider.get());
  }

  public static NetworkMonitor_Factory create(Provider<Context> contextProvider,
      Provider<WorkScheduler> workProvider, Provider<SettingsRepository> settingsProvider,
      Provider<AppLogger> loggerProvider, Provider<CoroutineScope> scopeProvider) {
    return new NetworkMonitor_Factory(contextProvider, workProvider, settingsProvider, loggerProvider, scopeProvider);
  }

  public static NetworkMonitor newInstance(Context context, WorkScheduler work,
      SettingsRepository settings, AppLogger logger, CoroutineScope scope) {
    return new NetworkMonitor(context, work, settings, logger, scope);
  }
}
