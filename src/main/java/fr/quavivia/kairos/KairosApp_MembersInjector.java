/*
 * Fills the dependency fields of a KairosApp instance from eleven Dagger providers. create wraps
 * the providers in an injector. injectMembers then takes one object from each provider and hands
 * it to a static setter that assigns the matching field on the instance. Each setter can also be
 * called on its own to set a single field. Every get call happens at injection time, so the
 * provider's own scoping decides whether the app shares an object with other consumers.
 */
package fr.quavivia.kairos;

import androidx.hilt.work.HiltWorkerFactory;

import dagger.MembersInjector;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.log.AppLogger;
import fr.quavivia.kairos.data.repo.ChangeTracker;
import fr.quavivia.kairos.data.repo.EventRepository;
import fr.quavivia.kairos.data.repo.TemplateRepository;
import fr.quavivia.kairos.data.settings.SettingsRepository;
import fr.quavivia.kairos.launcher.LauncherIcons;
import fr.quavivia.kairos.notify.ReminderScheduler;
import fr.quavivia.kairos.work.NetworkMonitor;
import fr.quavivia.kairos.work.WorkScheduler;

import kotlinx.coroutines.CoroutineScope;

public final class KairosApp_MembersInjector implements MembersInjector<KairosApp> {
  /**
   * Providers are held instead of the objects themselves, so nothing is created until
   * injectMembers runs. Each provider field pairs with one injectX setter below.
   */
  private final Provider<EventRepository> eventsProvider;

  private final Provider<TemplateRepository> templatesProvider;

  private final Provider<ChangeTracker> trackerProvider;

  private final Provider<ReminderScheduler> schedulerProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<WorkScheduler> workProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private final Provider<LauncherIcons> launcherIconsProvider;

  private final Provider<AppLogger> loggerProvider;

  private final Provider<CoroutineScope> appScopeProvider;

  /**
   * Private, so instances come only from create. The constructor only stores the providers and
   * calls none of them.
   */
  private KairosApp_MembersInjector(Provider<EventRepository> eventsProvider,
      Provider<TemplateRepository> templatesProvider, Provider<ChangeTracker> trackerProvider,
      Provider<ReminderScheduler> schedulerProvider, Provider<SettingsRepository> settingsProvider,
      Provider<WorkScheduler> workProvider, Provider<NetworkMonitor> networkMonitorProvider,
      Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<LauncherIcons> launcherIconsProvider, Provider<AppLogger> loggerProvider,
      Provider<CoroutineScope> appScopeProvider) {
    this.eventsProvider = eventsProvider;
    this.templatesProvider = templatesProvider;
    this.trackerProvider = trackerProvider;
    this.schedulerProvider = schedulerProvider;
    this.settingsProvider = settingsProvider;
    this.workProvider = workProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.workerFactoryProvider = workerFactoryProvider;
    this.launcherIconsProvider = launcherIconsProvider;
    this.loggerProvider = loggerProvider;
    this.appScopeProvider = appScopeProvider;
  }

  /**
   * Fields are set in declaration order, with one provider call each. If a provider throws, the
   * fields before it stay set and the later ones are left untouched. Calling this again asks every
   * provider again and overwrites all eleven fields.
   */
  @Override
  public void injectMembers(KairosApp instance) {
    injectEvents(instance, eventsProvider.get());
    injectTemplates(instance, templatesProvider.get());
    injectTracker(instance, trackerProvider.get());
    injectScheduler(instance, schedulerProvider.get());
    injectSettings(instance, settingsProvider.get());
    injectWork(instance, workProvider.get());
    injectNetworkMonitor(instance, networkMonitorProvider.get());
    injectWorkerFactory(instance, workerFactoryProvider.get());
    injectLauncherIcons(instance, launcherIconsProvider.get());
    injectLogger(instance, loggerProvider.get());
    injectAppScope(instance, appScopeProvider.get());
  }

  /**
   * Arguments are stored as given, with no null check in this code. A null provider therefore
   * fails only later, when injectMembers calls get on it.
   */
  public static MembersInjector<KairosApp> create(Provider<EventRepository> eventsProvider,
      Provider<TemplateRepository> templatesProvider, Provider<ChangeTracker> trackerProvider,
      Provider<ReminderScheduler> schedulerProvider, Provider<SettingsRepository> settingsProvider,
      Provider<WorkScheduler> workProvider, Provider<NetworkMonitor> networkMonitorProvider,
      Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<LauncherIcons> launcherIconsProvider, Provider<AppLogger> loggerProvider,
      Provider<CoroutineScope> appScopeProvider) {
    return new KairosApp_MembersInjector(eventsProvider, templatesProvider, trackerProvider, schedulerProvider, settingsProvider, workProvider, networkMonitorProvider, workerFactoryProvider, launcherIconsProvider, loggerProvider, appScopeProvider);
  }

  /**
   * A plain field write, so the KairosApp field must be visible from this package. Passing null
   * stores null.
   */
  public static void injectEvents(KairosApp instance, EventRepository events) {
    instance.events = events;
  }

  public static void injectTemplates(KairosApp instance, TemplateRepository templates) {
    instance.templates = templates;
  }

  public static void injectTracker(KairosApp instance, ChangeTracker tracker) {
    instance.tracker = tracker;
  }

  public static void injectScheduler(KairosApp instance, ReminderScheduler scheduler) {
    instance.scheduler = scheduler;
  }

  public static void injectSettings(KairosApp instance, SettingsRepository settings) {
    instance.settings = settings;
  }

  /**
   * Like the other setters, this can be used directly, for example in a test, to set one field
   * without building the full injector.
   */
  public static void injectWork(KairosApp instance, WorkScheduler work) {
    instance.work = work;
  }

  public static void injectNetworkMonitor(KairosApp instance, NetworkMonitor networkMonitor) {
    instance.networkMonitor = networkMonitor;
  }

  /**
   * The worker factory is assigned like any other field here. This method does not look at the
   * value it stores.
   */
  public static void injectWorkerFactory(KairosApp instance, HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }

  public static void injectLauncherIcons(KairosApp instance, LauncherIcons launcherIcons) {
    instance.launcherIcons = launcherIcons;
  }

  public static void injectLogger(KairosApp instance, AppLogger logger) {
    instance.logger = logger;
  }

  /**
   * The coroutine scope comes last in injectMembers. Code that reads the earlier fields during
   * injection would still see this one unset.
   */
  public static void injectAppScope(KairosApp instance, CoroutineScope appScope) {
    instance.appScope = appScope;
  }
}
