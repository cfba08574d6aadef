/*
 * Declares the Room database of sixteen entity tables at schema version 4, with thirteen abstract
 * DAO getters. Room steps an older file up one version at a time through the listed
 * auto-migrations, so a version-1 database runs 1 to 2, then 2 to 3, then 3 to 4.
 */
package fr.quavivia.kairos.data.db

import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [
        EventEntity::class,
        MilestoneEntity::class,
        TemplateEntity::class,
        CategoryEntity::class,
        TaskEntity::class,
        BudgetItemEntity::class,
        ChangeLogEntity::class,
        SyncBaseEntity::class,
        ConflictEntity::class,
        ReminderStateEntity::class,
        AttachmentEntity::class,
        LogEntryEntity::class,
        EquipmentEntity::class,
        TemplateMilestoneEntity::class,
        TemplateTaskEntity::class,
        TemplateEquipmentEntity::class,
    ],
    // Version 2 added the milestone out-of-window choice and the reminder
    // late count. Version 3 added the event coordinates.
    // Version 4 added the free-text address line.
    version = 4,
    autoMigrations = [
        AutoMigration(from = 1, to = 2),
        AutoMigration(from = 2, to = 3),
        AutoMigration(from = 3, to = 4),
    ],
)
/**
 * Abstract, so Room supplies the implementation behind each DAO getter.
 */
abstract class KairosDatabase : RoomDatabase() {
    abstract fun eventDao(): EventDao
    abstract fun milestoneDao(): MilestoneDao
    abstract fun templateDao(): TemplateDao
    abstract fun categoryDao(): CategoryDao
    abstract fun taskDao(): TaskDao
    abstract fun budgetDao(): BudgetDao
    abstract fun changeLogDao(): ChangeLogDao
    abstract fun syncBaseDao(): SyncBaseDao
    abstract fun conflictDao(): ConflictDao
    abstract fun reminderStateDao(): ReminderStateDao
    abstract fun attachmentDao(): AttachmentDao
    abstract fun logDao(): LogDao
    abstract fun equipmentDao(): EquipmentDao

    companion object {
        /**
         * Database file name. Any other value would open a different file and leave the existing
         * data behind.
         */
        const val NAME = "kairos.db"
    }
}
