/*
 * Supplies LaunchJournal objects from an Android Context, the launcher icons and the AppLogger.
 * create stores the providers, get resolves them on each call, and newInstance runs the
 * constructor.
 */
package fr.quavivia.kairos.data.log;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.quavivia.kairos.launcher.LauncherIcons;

public final class LaunchJournal_Factory implements Factory<LaunchJournal> {
  private final Provider<Context> contextProvider;

  private final Provider<LauncherIcons> iconsProvider;

  private final Provider<AppLogger> loggerProvider;

  private LaunchJournal_Factory(Provider<Context> contextProvider,
      Provider<LauncherIcons> iconsProvider, Provider<AppLogger> loggerProvider) {
    this.contextProvider = contextProvider;
    this.iconsProvider = iconsProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public LaunchJournal get() {
    return newInstance(contextProvider.get(), iconsProvider.get(), loggerProvider.get());
  }

  public static LaunchJournal_Factory create(Provider<Context> contextProvider,
      Provider<LauncherIcons> iconsProvider, Provider<AppLogger> loggerProvider) {
    return new LaunchJournal_Factory(contextProvider, iconsProvider, loggerProvider);
  }

  public static LaunchJournal newInstance(Context context, LauncherIcons icons, AppLogger logger) {
    return new LaunchJournal(context, icons, logger);
  }
}
