/*
 * Sets the two injected fields of a MainActivity, its launcher icons and its launch journal, from
 * providers that create stores. injectMembers calls each provider once and passes the result to a
 * static setter, launcher icons first and the journal second. The static setters can also be
 * called directly to set one field.
 */
package fr.quavivia.kairos;

import dagger.MembersInjector;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.log.LaunchJournal;
import fr.quavivia.kairos.launcher.LauncherIcons;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<LauncherIcons> launcherIconsProvider;

  private final Provider<LaunchJournal> launchJournalProvider;

  private MainActivity_MembersInjector(Provider<LauncherIcons> launcherIconsProvider,
      Provider<LaunchJournal> launchJournalProvider) {
    this.launcherIconsProvider = launcherIconsProvider;
    this.launchJournalProvider = launchJournalProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectLauncherIcons(instance, launcherIconsProvider.get());
    injectLaunchJournal(instance, launchJournalProvider.get());
  }

  public static MembersInjector<MainActivity> create(
      Provider<LauncherIcons> launcherIconsProvider,
      Provider<LaunchJournal> launchJournalProvider) {
    return new MainActivity_MembersInjector(launcherIconsProvider, launchJournalProvider);
  }

  public static void injectLauncherIcons(MainActivity instance, LauncherIcons launcherIcons) {
    instance.launcherIcons = launcherIcons;
  }

  public static void injectLaunchJournal(MainActivity instance, LaunchJournal launchJournal) {
    instance.launchJournal = launchJournal;
  }
}
