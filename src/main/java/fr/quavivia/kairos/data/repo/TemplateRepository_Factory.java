/*
 * Builds TemplateRepository objects from an Android Context, the database, the template DAO, the
 * event, milestone, task and equipment DAOs, and a ChangeTracker. get resolves all eight providers
 * on each call and passes them through newInstance to the constructor. Its DAO set overlaps with
 * the one EventRepository_Factory uses: category, budget and attachment DAOs are absent, the
 * template DAO is added, and no SettingsRepository is taken.
 */
package fr.quavivia.kairos.data.repo;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import fr.quavivia.kairos.data.db.EquipmentDao;
import fr.quavivia.kairos.data.db.EventDao;
import fr.quavivia.kairos.data.db.KairosDatabase;
import fr.quavivia.kairos.data.db.MilestoneDao;
import fr.quavivia.kairos.data.db.TaskDao;
import fr.quavivia.kairos.data.db.TemplateDao;

public final class TemplateRepository_Factory implements Factory<TemplateRepository> {
  /**
   * The Context provider comes first, matching the first constructor parameter. Each field below
   * pairs positionally with one argument of newInstance.
   */
  private final Provider<Context> contextProvider;

  private final Provider<KairosDatabase> dbProvider;

  private final Provider<TemplateDao> templateDaoProvider;

  private final Provider<EventDao> eventDaoProvider;

  private final Provider<MilestoneDao> milestoneDaoProvider;

  private final Provider<TaskDao> taskDaoProvider;

  private final Provider<EquipmentDao> equipmentDaoProvider;

  private final Provider<ChangeTracker> trackerProvider;

  private TemplateRepository_Factory(Provider<Context> contextProvider,
      Provider<KairosDatabase> dbProvider, Provider<TemplateDao> templateDaoProvider,
      Provider<EventDao> eventDaoProvider, Provider<MilestoneDao> milestoneDaoProvider,
      Provider<TaskDao> taskDaoProvider, Provider<EquipmentDao> equipmentDaoProvider,
      Provider<ChangeTracker> trackerProvider) {
    this.contextProvider = contextProvider;
    this.dbProvider = dbProvider;
    this.templateDaoProvider = templateDaoProvider;
    this.eventDaoProvider = eventDaoProvider;
    this.milestoneDaoProvider = milestoneDaoProvider;
    this.taskDaoProvider = taskDaoProvider;
    this.equipmentDaoProvider = equipmentDaoProvider;
    this.trackerProvider = trackerProvider;
  }

  @Override
  public TemplateRepository get() {
    return newInstance(contextProvider.get(), dbProvider.get(), templateDaoProvider.get(), eventDaoProvider.get(), milestoneDaoProvider.get(), taskDaoProvider.get(), equipmentDaoProvider.get(), trackerProvider.get());
  }

  public static TemplateRepository_Factory create(Provider<Context> contextProvider,
      Provider<KairosDatabase> dbProvider, Provider<TemplateDao> templateDaoProvider,
      Provider<EventDao> eventDaoProvider, Provider<MilestoneDao> milestoneDaoProvider,
      Provider<TaskDao> taskDaoProvider, Provider<EquipmentDao> equipmentDaoProvider,
      Provider<ChangeTracker> trackerProvider) {
    return new TemplateRepository_Factory(contextProvider, dbProvider, templateDaoProvider, eventDaoProvider, milestoneDaoProvider, taskDaoProvider, equipmentDaoProvider, trackerProvider);
  }

  /**
   * Static, so code already holding the objects can build a repository directly. Arguments pass
   * through unchanged and in the same order.
   */
  public static TemplateRepository newInstance(Context context, KairosDatabase db,
      TemplateDao templateDao, EventDao eventDao, MilestoneDao milestoneDao, TaskDao taskDao,
      EquipmentDao equipmentDao, ChangeTracker tracker) {
    return new TemplateRepository(context, db, templateDao, eventDao, milestoneDao, taskDao, equipmentDao, tracker);
  }
}
