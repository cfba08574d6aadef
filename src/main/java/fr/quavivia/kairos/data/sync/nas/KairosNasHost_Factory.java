/*
 * Builds a KairosNasHost for Dagger from a Context, the settings repository, a LocalStore and a
 * SyncManager. get resolves each provider in that order on every call and passes the results to
 * newInstance, which invokes the constructor.
 */
package fr.quavivia.kairos.data.sync.nas;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.settings.SettingsRepository;
import fr.quavivia.kairos.data.sync.LocalStore;
import fr.quavivia.kairos.data.sync.SyncManager;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
})
public final class KairosNasHost_Factory implements Factory<KairosNasHost> {
  private final Provider<Context> contextProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<LocalStore> localProvider;

  private final Provider<SyncManager> syncProvider;

  private KairosNasHost_Factory(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsProvider, Provider<LocalStore> localProvider,
      Provider<SyncManager> syncProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.localProvider = localProvider;
    this.syncProvider = syncProvider;
  }

  @Override
  public KairosNasHost get() {
    // SyncManager's own provider may also obtain a LocalStore, so whether the host and its
    // SyncManager share one LocalStore depends on how those providers are bound.
    return newInstance(contextProvider.get(), settingsProvider.get(), localProvider.get(), syncProvider.get());
  }

  public static KairosNasHost_Factory create(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsProvider, Provider<LocalStore> localProvider,
      Provider<SyncManager> syncProvider) {
    return new KairosNasHost_Factory(contextProvider, settingsProvider, localProvider, syncProvider);
  }

  // Builds the host from objects the caller already holds, skipping every provider lookup.
  public static KairosNasHost newInstance(Context context, SettingsRepository settings,
      LocalStore local, SyncManager sync) {
    return new KairosNasHost(context, settings, local, sync);
  }
}
