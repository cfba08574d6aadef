/*
 * Provides, for the whole application, one Room database stored in the file "kairos.db", all of
 * its DAOs and a shared coroutine scope. Every DAO provider takes the database singleton as a
 * parameter, so every DAO injected anywhere reads and writes the same database instance. The scope
 * runs on Dispatchers.Default and lives as long as the singleton component.
 */
package fr.quavivia.kairos.di

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import fr.quavivia.kairos.data.db.AttachmentDao
import fr.quavivia.kairos.data.db.BudgetDao
import fr.quavivia.kairos.data.db.CategoryDao
import fr.quavivia.kairos.data.db.ChangeLogDao
import fr.quavivia.kairos.data.db.ConflictDao
import fr.quavivia.kairos.data.db.EquipmentDao
import fr.quavivia.kairos.data.db.EventDao
import fr.quavivia.kairos.data.db.KairosDatabase
import fr.quavivia.kairos.data.db.LogDao
import fr.quavivia.kairos.data.db.MilestoneDao
import fr.quavivia.kairos.data.db.ReminderStateDao
import fr.quavivia.kairos.data.db.SyncBaseDao
import fr.quavivia.kairos.data.db.TaskDao
import fr.quavivia.kairos.data.db.TemplateDao
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * Singleton-scoped so the database is built once per process and every DAO provider receives
     * that same object.
     */
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): KairosDatabase =
        Room.databaseBuilder(context, KairosDatabase::class.java, "kairos.db")
            .build()

    /**
     * These DAO providers are unscoped, so each injection calls the accessor again on the shared
     * database, not on a new one.
     */
    @Provides fun categoryDao(db: KairosDatabase) = db.categoryDao()
    @Provides fun eventDao(db: KairosDatabase) = db.eventDao()
    @Provides fun milestoneDao(db: KairosDatabase) = db.milestoneDao()
    @Provides fun taskDao(db: KairosDatabase) = db.taskDao()
    @Provides fun equipmentDao(db: KairosDatabase) = db.equipmentDao()
    @Provides fun templateDao(db: KairosDatabase) = db.templateDao()
    @Provides fun budgetDao(db: KairosDatabase) = db.budgetDao()
    @Provides fun attachmentDao(db: KairosDatabase) = db.attachmentDao()
    @Provides fun changeLogDao(db: KairosDatabase) = db.changeLogDao()
    @Provides fun logDao(db: KairosDatabase) = db.logDao()
    @Provides fun syncBaseDao(db: KairosDatabase) = db.syncBaseDao()
    @Provides fun conflictDao(db: KairosDatabase) = db.conflictDao()
    @Provides fun reminderStateDao(db: KairosDatabase) = db.reminderStateDao()

    // Scope applicatif : le SupervisorJob évite qu'un échec n'annule les autres tâches.
    @Provides
    @Singleton
    fun provideAppScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
}
