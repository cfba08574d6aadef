/*
 * Supplies TrashViewModel objects. create stores providers for EventRepository and
 * TemplateRepository. Each get reads both and hands them to newInstance, which calls the
 * constructor.
 */
package fr.quavivia.kairos.ui.trash;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.repo.EventRepository;
import fr.quavivia.kairos.data.repo.TemplateRepository;

public final class TrashViewModel_Factory implements Factory<TrashViewModel> {
  private final Provider<EventRepository> eventsProvider;

  private final Provider<TemplateRepository> templatesProvider;

  /**
   * Private, so a factory is obtained only through create.
   */
  private TrashViewModel_Factory(Provider<EventRepository> eventsProvider,
      Provider<TemplateRepository> templatesProvider) {
    this.eventsProvider = eventsProvider;
    this.templatesProvider = templatesProvider;
  }

  @Override
  public TrashViewModel get() {
    // Both providers are read on every call, and a new view model is returned each time.
    return newInstance(eventsProvider.get(), templatesProvider.get());
  }

  public static TrashViewModel_Factory create(Provider<EventRepository> eventsProvider,
      Provider<TemplateRepository> templatesProvider) {
    return new TrashViewModel_Factory(eventsProvider, templatesProvider);
  }

  /**
   * Builds the view model directly from dependencies the caller already holds.
   */
  public static TrashViewModel newInstance(EventRepository events, TemplateRepository templates) {
    return new TrashViewModel(events, templates);
  }
}
