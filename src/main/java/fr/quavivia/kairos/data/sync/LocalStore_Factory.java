/*
 * Assembles a LocalStore for Dagger from twelve dependencies: the database, ten DAOs and the
 * settings repository. create wraps one provider per dependency in a factory, get pulls a value
 * from each provider in constructor order and passes them to newInstance, and newInstance calls
 * the LocalStore constructor directly. The factory keeps no state beyond the providers, so each
 * get call asks every provider again and builds a new LocalStore.
 */
package fr.quavivia.kairos.data.sync;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.db.BudgetDao;
import fr.quavivia.kairos.data.db.CategoryDao;
import fr.quavivia.kairos.data.db.ChangeLogDao;
import fr.quavivia.kairos.data.db.ConflictDao;
import fr.quavivia.kairos.data.db.EquipmentDao;
import fr.quavivia.kairos.data.db.EventDao;
import fr.quavivia.kairos.data.db.KairosDatabase;
import fr.quavivia.kairos.data.db.MilestoneDao;
import fr.quavivia.kairos.data.db.SyncBaseDao;
import fr.quavivia.kairos.data.db.TaskDao;
import fr.quavivia.kairos.data.db.TemplateDao;
import fr.quavivia.kairos.data.settings.SettingsRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
})
public final class LocalStore_Factory implements Factory<LocalStore> {
  // There is one provider per LocalStore constructor argument; whether the values they hand out
  // are shared or fresh depends on how each provider is bound, not on this class.
  private final Provider<KairosDatabase> dbProvider;

  private final Provider<CategoryDao> categoryDaoProvider;

  private final Provider<EventDao> eventDaoProvider;

  private final Provider<MilestoneDao> milestoneDaoProvider;

  private final Provider<TaskDao> taskDaoProvider;

  private final Provider<EquipmentDao> equipmentDaoProvider;

  private final Provider<TemplateDao> templateDaoProvider;

  private final Provider<BudgetDao> budgetDaoProvider;

  private final Provider<ChangeLogDao> changeLogDaoProvider;

  private final Provider<SyncBaseDao> syncBaseDaoProvider;

  private final Provider<ConflictDao> conflictDaoProvider;

  private final Provider<SettingsRepository> settingsProvider;

  // Private, so factories come only from create; providers are stored unchecked, so a null one
  // fails with a NullPointerException only when get runs.
  private LocalStore_Factory(Provider<KairosDatabase> dbProvider,
      Provider<CategoryDao> categoryDaoProvider, Provider<EventDao> eventDaoProvider,
      Provider<MilestoneDao> milestoneDaoProvider, Provider<TaskDao> taskDaoProvider,
      Provider<EquipmentDao> equipmentDaoProvider, Provider<TemplateDao> templateDaoProvider,
      Provider<BudgetDao> budgetDaoProvider, Provider<ChangeLogDao> changeLogDaoProvider,
      Provider<SyncBaseDao> syncBaseDaoProvider, Provider<ConflictDao> conflictDaoProvider,
      Provider<SettingsRepository> settingsProvider) {
    this.dbProvider = dbProvider;
    this.categoryDaoProvider = categoryDaoProvider;
    this.eventDaoProvider = eventDaoProvider;
    this.milestoneDaoProvider = milestoneDaoProvider;
    this.taskDaoProvider = taskDaoProvider;
    this.equipmentDaoProvider = equipmentDaoProvider;
    this.templateDaoProvider = templateDaoProvider;
    this.budgetDaoProvider = budgetDaoProvider;
    this.changeLogDaoProvider = changeLogDaoProvider;
    this.syncBaseDaoProvider = syncBaseDaoProvider;
    this.conflictDaoProvider = conflictDaoProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public LocalStore get() {
    // Java evaluates these arguments left to right, so providers are called from dbProvider to
    // settingsProvider; if one throws, later ones are not called and no LocalStore is built.
    return newInstance(dbProvider.get(), categoryDaoProvider.get(), eventDaoProvider.get(), milestoneDaoProvider.get(), taskDaoProvider.get(), equipmentDaoProvider.get(), templateDaoProvider.get(), budgetDaoProvider.get(), changeLogDaoProvider.get(), syncBaseDaoProvider.get(), conflictDaoProvider.get(), settingsProvider.get());
  }

  // Parameter order must match the constructor's, but every provider type here is distinct, so
  // passing them in the wrong slots fails to compile rather than wiring the wrong DAO.
  public static LocalStore_Factory create(Provider<KairosDatabase> dbProvider,
      Provider<CategoryDao> categoryDaoProvider, Provider<EventDao> eventDaoProvider,
      Provider<MilestoneDao> milestoneDaoProvider, Provider<TaskDao> taskDaoProvider,
      Provider<EquipmentDao> equipmentDaoProvider, Provider<TemplateDao> templateDaoProvider,
      Provider<BudgetDao> budgetDaoProvider, Provider<ChangeLogDao> changeLogDaoProvider,
      Provider<SyncBaseDao> syncBaseDaoProvider, Provider<ConflictDao> conflictDaoProvider,
      Provider<SettingsRepository> settingsProvider) {
    return new LocalStore_Factory(dbProvider, categoryDaoProvider, eventDaoProvider, milestoneDaoProvider, taskDaoProvider, equipmentDaoProvider, templateDaoProvider, budgetDaoProvider, changeLogDaoProvider, syncBaseDaoProvider, conflictDaoProvider, settingsProvider);
  }

  // Lets a caller that already holds the twelve dependencies build a LocalStore without providers;
  // arguments go to the constructor unchanged and in the same order.
  public static LocalStore newInstance(KairosDatabase db, CategoryDao categoryDao,
      EventDao eventDao, MilestoneDao milestoneDao, TaskDao taskDao, EquipmentDao equipmentDao,
      TemplateDao templateDao, BudgetDao budgetDao, ChangeLogDao changeLogDao,
      SyncBaseDao syncBaseDao, ConflictDao conflictDao, SettingsRepository settings) {
    return new LocalStore(db, categoryDao, eventDao, milestoneDao, taskDao, equipmentDao, templateDao, budgetDao, changeLogDao, syncBaseDao, conflictDao, settings);
  }
}
