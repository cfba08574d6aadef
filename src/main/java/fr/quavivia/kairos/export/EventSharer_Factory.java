/*
 * Builds EventSharer objects from four dependency providers. create wraps the providers, and each
 * get call pulls a Context, EventRepository, BudgetDao and SettingsRepository from them and hands
 * them to newInstance, which calls the EventSharer constructor. The providers are kept for the
 * factory's lifetime, so whether two EventSharer objects share a repository depends only on what
 * the providers return.
 */
package fr.quavivia.kairos.export;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.db.BudgetDao;
import fr.quavivia.kairos.data.repo.EventRepository;
import fr.quavivia.kairos.data.settings.SettingsRepository;

public final class EventSharer_Factory implements Factory<EventSharer> {
  private final Provider<Context> contextProvider;

  private final Provider<EventRepository> eventsProvider;

  private final Provider<BudgetDao> budgetDaoProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private EventSharer_Factory(Provider<Context> contextProvider,
      Provider<EventRepository> eventsProvider, Provider<BudgetDao> budgetDaoProvider,
      Provider<SettingsRepository> settingsProvider) {
    this.contextProvider = contextProvider;
    this.eventsProvider = eventsProvider;
    this.budgetDaoProvider = budgetDaoProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public EventSharer get() {
    // Providers are resolved left to right in the constructor's parameter order, and every call
    // builds a new EventSharer. An exception from any provider ends the call before the object is
    // constructed.
    return newInstance(contextProvider.get(), eventsProvider.get(), budgetDaoProvider.get(), settingsProvider.get());
  }

  public static EventSharer_Factory create(Provider<Context> contextProvider,
      Provider<EventRepository> eventsProvider, Provider<BudgetDao> budgetDaoProvider,
      Provider<SettingsRepository> settingsProvider) {
    return new EventSharer_Factory(contextProvider, eventsProvider, budgetDaoProvider, settingsProvider);
  }

  public static EventSharer newInstance(Context context, EventRepository events,
      BudgetDao budgetDao, SettingsRepository settings) {
    return new EventSharer(context, events, budgetDao, settings);
  }
}
