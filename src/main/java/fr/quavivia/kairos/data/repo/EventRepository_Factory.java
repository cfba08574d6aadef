/*
 * Builds EventRepository objects from the database, seven DAOs, the settings repository and a
 * ChangeTracker. create keeps the ten providers, get fetches one value from each on every call,
 * and newInstance passes them to the constructor in a fixed order. The database and its DAOs come
 * from separate providers, so the repository receives the database object and each DAO side by
 * side.
 */
package fr.quavivia.kairos.data.repo;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.db.AttachmentDao;
import fr.quavivia.kairos.data.db.BudgetDao;
import fr.quavivia.kairos.data.db.CategoryDao;
import fr.quavivia.kairos.data.db.EquipmentDao;
import fr.quavivia.kairos.data.db.EventDao;
import fr.quavivia.kairos.data.db.KairosDatabase;
import fr.quavivia.kairos.data.db.MilestoneDao;
import fr.quavivia.kairos.data.db.TaskDao;
import fr.quavivia.kairos.data.settings.SettingsRepository;

public final class EventRepository_Factory implements Factory<EventRepository> {
  /**
   * Ten providers, listed in constructor order. create, the private constructor, get and
   * newInstance all keep this same sequence.
   */
  private final Provider<KairosDatabase> dbProvider;

  private final Provider<EventDao> eventDaoProvider;

  private final Provider<MilestoneDao> milestoneDaoProvider;

  private final Provider<TaskDao> taskDaoProvider;

  private final Provider<EquipmentDao> equipmentDaoProvider;

  private final Provider<CategoryDao> categoryDaoProvider;

  private final Provider<BudgetDao> budgetDaoProvider;

  private final Provider<AttachmentDao> attachmentDaoProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<ChangeTracker> trackerProvider;

  /**
   * Private, so only create builds a factory. The constructor stores the providers without calling
   * any of them.
   */
  private EventRepository_Factory(Provider<KairosDatabase> dbProvider,
      Provider<EventDao> eventDaoProvider, Provider<MilestoneDao> milestoneDaoProvider,
      Provider<TaskDao> taskDaoProvider, Provider<EquipmentDao> equipmentDaoProvider,
      Provider<CategoryDao> categoryDaoProvider, Provider<BudgetDao> budgetDaoProvider,
      Provider<AttachmentDao> attachmentDaoProvider, Provider<SettingsRepository> settingsProvider,
      Provider<ChangeTracker> trackerProvider) {
    this.dbProvider = dbProvider;
    this.eventDaoProvider = eventDaoProvider;
    this.milestoneDaoProvider = milestoneDaoProvider;
    this.taskDaoProvider = taskDaoProvider;
    this.equipmentDaoProvider = equipmentDaoProvider;
    this.categoryDaoProvider = categoryDaoProvider;
    this.budgetDaoProvider = budgetDaoProvider;
    this.attachmentDaoProvider = attachmentDaoProvider;
    this.settingsProvider = settingsProvider;
    this.trackerProvider = trackerProvider;
  }

  @Override
  public EventRepository get() {
    return newInstance(dbProvider.get(), eventDaoProvider.get(), milestoneDaoProvider.get(), taskDaoProvider.get(), equipmentDaoProvider.get(), categoryDaoProvider.get(), budgetDaoProvider.get(), attachmentDaoProvider.get(), settingsProvider.get(), trackerProvider.get());
  }

  public static EventRepository_Factory create(Provider<KairosDatabase> dbProvider,
      Provider<EventDao> eventDaoProvider, Provider<MilestoneDao> milestoneDaoProvider,
      Provider<TaskDao> taskDaoProvider, Provider<EquipmentDao> equipmentDaoProvider,
      Provider<CategoryDao> categoryDaoProvider, Provider<BudgetDao> budgetDaoProvider,
      Provider<AttachmentDao> attachmentDaoProvider, Provider<SettingsRepository> settingsProvider,
      Provider<ChangeTracker> trackerProvider) {
    return new EventRepository_Factory(dbProvider, eventDaoProvider, milestoneDaoProvider, taskDaoProvider, equipmentDaoProvider, categoryDaoProvider, budgetDaoProvider, attachmentDaoProvider, settingsProvider, trackerProvider);
  }

  /**
   * The ten parameters all have distinct types, including the seven DAO types. Swapping two
   * arguments at a call site therefore fails to compile rather than wiring the wrong object.
   */
  public static EventRepository newInstance(KairosDatabase db, EventDao eventDao,
      MilestoneDao milestoneDao, TaskDao taskDao, EquipmentDao equipmentDao,
      CategoryDao categoryDao, BudgetDao budgetDao, AttachmentDao attachmentDao,
      SettingsRepository settings, ChangeTracker tracker) {
    return new EventRepository(db, eventDao, milestoneDao, taskDao, equipmentDao, categoryDao, budgetDao, attachmentDao, settings, tracker);
  }
}
