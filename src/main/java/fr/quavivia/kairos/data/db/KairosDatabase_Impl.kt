package fr.quavivia.kairos.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class KairosDatabase_Impl : KairosDatabase() {
  private val _categoryDao: Lazy<CategoryDao> = lazy {
    CategoryDao_Impl(this)
  }

  private val _eventDao: Lazy<EventDao> = lazy {
    EventDao_Impl(this)
  }

  private val _milestoneDao: Lazy<MilestoneDao> = lazy {
    MilestoneDao_Impl(this)
  }

  private val _taskDao: Lazy<TaskDao> = lazy {
    TaskDao_Impl(this)
  }

  private val _equipmentDao: Lazy<EquipmentDao> = lazy {
    EquipmentDao_Impl(this)
  }

  private val _templateDao: Lazy<TemplateDao> = lazy {
    TemplateDao_Impl(this)
  }

  private val _budgetDao: Lazy<BudgetDao> = lazy {
    BudgetDao_Impl(this)
  }

  private val _attachmentDao: Lazy<AttachmentDao> = lazy {
    AttachmentDao_Impl(this)
  }

  private val _changeLogDao: Lazy<ChangeLogDao> = lazy {
    ChangeLogDao_Impl(this)
  }

  private val _logDao: Lazy<LogDao> = lazy {
    LogDao_Impl(this)
  }

  private val _syncBaseDao: Lazy<SyncBaseDao> = lazy {
    SyncBaseDao_Impl(this)
  }

  private val _conflictDao: Lazy<ConflictDao> = lazy {
    ConflictDao_Impl(this)
  }

  private val _reminderStateDao: Lazy<ReminderStateDao> = lazy {
    ReminderStateDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(4, "0ab5e25a6eb023b78dc7450c88374261", "e9c72cd2bc37e2731e5c511cc20c77a4") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `color` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `updatedBy` TEXT NOT NULL, `deletedAt` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `events` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `dateTime` INTEGER NOT NULL, `location` TEXT NOT NULL, `description` TEXT NOT NULL, `categoryId` TEXT, `recurrence` TEXT NOT NULL, `archived` INTEGER NOT NULL, `templateId` TEXT, `reviewRating` INTEGER, `reviewNote` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `updatedBy` TEXT NOT NULL, `deletedAt` INTEGER, `latitude` REAL, `longitude` REAL, `address` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_events_dateTime` ON `events` (`dateTime`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `milestones` (`id` TEXT NOT NULL, `eventId` TEXT NOT NULL, `label` TEXT NOT NULL, `offsetAmount` INTEGER NOT NULL, `offsetUnit` TEXT NOT NULL, `customTimeMinutes` INTEGER, `updatedAt` INTEGER NOT NULL, `updatedBy` TEXT NOT NULL, `deletedAt` INTEGER, `outOfWindowChoice` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_milestones_eventId` ON `milestones` (`eventId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `tasks` (`id` TEXT NOT NULL, `eventId` TEXT NOT NULL, `milestoneId` TEXT NOT NULL, `parentTaskId` TEXT, `title` TEXT NOT NULL, `note` TEXT NOT NULL, `priority` INTEGER NOT NULL, `done` INTEGER NOT NULL, `doneAt` INTEGER, `sortOrder` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `updatedBy` TEXT NOT NULL, `deletedAt` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_tasks_milestoneId` ON `tasks` (`milestoneId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_tasks_eventId` ON `tasks` (`eventId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_tasks_parentTaskId` ON `tasks` (`parentTaskId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `equipment` (`id` TEXT NOT NULL, `eventId` TEXT NOT NULL, `name` TEXT NOT NULL, `quantity` INTEGER NOT NULL, `note` TEXT NOT NULL, `packed` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `updatedBy` TEXT NOT NULL, `deletedAt` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_equipment_eventId` ON `equipment` (`eventId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `templates` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `builtInKey` TEXT, `updatedAt` INTEGER NOT NULL, `updatedBy` TEXT NOT NULL, `deletedAt` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `template_milestones` (`id` TEXT NOT NULL, `templateId` TEXT NOT NULL, `label` TEXT NOT NULL, `offsetAmount` INTEGER NOT NULL, `offsetUnit` TEXT NOT NULL, `customTimeMinutes` INTEGER, `updatedAt` INTEGER NOT NULL, `updatedBy` TEXT NOT NULL, `deletedAt` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_template_milestones_templateId` ON `template_milestones` (`templateId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `template_tasks` (`id` TEXT NOT NULL, `templateId` TEXT NOT NULL, `templateMilestoneId` TEXT NOT NULL, `title` TEXT NOT NULL, `note` TEXT NOT NULL, `priority` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `updatedBy` TEXT NOT NULL, `deletedAt` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_template_tasks_templateMilestoneId` ON `template_tasks` (`templateMilestoneId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_template_tasks_templateId` ON `template_tasks` (`templateId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `template_equipment` (`id` TEXT NOT NULL, `templateId` TEXT NOT NULL, `name` TEXT NOT NULL, `quantity` INTEGER NOT NULL, `note` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `updatedBy` TEXT NOT NULL, `deletedAt` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_template_equipment_templateId` ON `template_equipment` (`templateId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `budget_items` (`id` TEXT NOT NULL, `eventId` TEXT NOT NULL, `label` TEXT NOT NULL, `amountCents` INTEGER NOT NULL, `paid` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `updatedBy` TEXT NOT NULL, `deletedAt` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_budget_items_eventId` ON `budget_items` (`eventId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `attachments` (`id` TEXT NOT NULL, `eventId` TEXT NOT NULL, `name` TEXT NOT NULL, `uri` TEXT NOT NULL, `mimeType` TEXT NOT NULL, `addedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_attachments_eventId` ON `attachments` (`eventId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `change_log` (`id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `deviceId` TEXT NOT NULL, `deviceName` TEXT NOT NULL, `entityType` TEXT NOT NULL, `entityId` TEXT NOT NULL, `action` TEXT NOT NULL, `label` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_change_log_timestamp` ON `change_log` (`timestamp`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `log_entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `level` INTEGER NOT NULL, `tag` TEXT NOT NULL, `message` TEXT NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_log_entries_timestamp` ON `log_entries` (`timestamp`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sync_base` (`entityType` TEXT NOT NULL, `entityId` TEXT NOT NULL, `baseUpdatedAt` INTEGER NOT NULL, PRIMARY KEY(`entityType`, `entityId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `conflicts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `entityType` TEXT NOT NULL, `entityId` TEXT NOT NULL, `label` TEXT NOT NULL, `localJson` TEXT NOT NULL, `remoteJson` TEXT NOT NULL, `localUpdatedAt` INTEGER NOT NULL, `remoteUpdatedAt` INTEGER NOT NULL, `localDevice` TEXT NOT NULL, `remoteDevice` TEXT NOT NULL, `detectedAt` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `reminder_state` (`milestoneId` TEXT NOT NULL, `nextFireAt` INTEGER, `lastNotifiedAt` INTEGER, `lateCount` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`milestoneId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0ab5e25a6eb023b78dc7450c88374261')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `categories`")
        connection.execSQL("DROP TABLE IF EXISTS `events`")
        connection.execSQL("DROP TABLE IF EXISTS `milestones`")
        connection.execSQL("DROP TABLE IF EXISTS `tasks`")
        connection.execSQL("DROP TABLE IF EXISTS `equipment`")
        connection.execSQL("DROP TABLE IF EXISTS `templates`")
        connection.execSQL("DROP TABLE IF EXISTS `template_milestones`")
        connection.execSQL("DROP TABLE IF EXISTS `template_tasks`")
        connection.execSQL("DROP TABLE IF EXISTS `template_equipment`")
        connection.execSQL("DROP TABLE IF EXISTS `budget_items`")
        connection.execSQL("DROP TABLE IF EXISTS `attachments`")
        connection.execSQL("DROP TABLE IF EXISTS `change_log`")
        connection.execSQL("DROP TABLE IF EXISTS `log_entries`")
        connection.execSQL("DROP TABLE IF EXISTS `sync_base`")
        connection.execSQL("DROP TABLE IF EXISTS `conflicts`")
        connection.execSQL("DROP TABLE IF EXISTS `reminder_state`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCategories.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("color", TableInfo.Column("color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("updatedBy", TableInfo.Column("updatedBy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("deletedAt", TableInfo.Column("deletedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCategories: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCategories: TableInfo = TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories)
        val _existingCategories: TableInfo = read(connection, "categories")
        if (!_infoCategories.equals(_existingCategories)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |categories(fr.quavivia.kairos.data.db.CategoryEntity).
              | Expected:
              |""".trimMargin() + _infoCategories + """
              |
              | Found:
              |""".trimMargin() + _existingCategories)
        }
        val _columnsEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsEvents.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("dateTime", TableInfo.Column("dateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("location", TableInfo.Column("location", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("categoryId", TableInfo.Column("categoryId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("recurrence", TableInfo.Column("recurrence", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("archived", TableInfo.Column("archived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("templateId", TableInfo.Column("templateId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("reviewRating", TableInfo.Column("reviewRating", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("reviewNote", TableInfo.Column("reviewNote", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("updatedBy", TableInfo.Column("updatedBy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("deletedAt", TableInfo.Column("deletedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("latitude", TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("longitude", TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("address", TableInfo.Column("address", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesEvents.add(TableInfo.Index("index_events_dateTime", false, listOf("dateTime"), listOf("ASC")))
        val _infoEvents: TableInfo = TableInfo("events", _columnsEvents, _foreignKeysEvents, _indicesEvents)
        val _existingEvents: TableInfo = read(connection, "events")
        if (!_infoEvents.equals(_existingEvents)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |events(fr.quavivia.kairos.data.db.EventEntity).
              | Expected:
              |""".trimMargin() + _infoEvents + """
              |
              | Found:
              |""".trimMargin() + _existingEvents)
        }
        val _columnsMilestones: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMilestones.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMilestones.put("eventId", TableInfo.Column("eventId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMilestones.put("label", TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMilestones.put("offsetAmount", TableInfo.Column("offsetAmount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMilestones.put("offsetUnit", TableInfo.Column("offsetUnit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMilestones.put("customTimeMinutes", TableInfo.Column("customTimeMinutes", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMilestones.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMilestones.put("updatedBy", TableInfo.Column("updatedBy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMilestones.put("deletedAt", TableInfo.Column("deletedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMilestones.put("outOfWindowChoice", TableInfo.Column("outOfWindowChoice", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMilestones: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMilestones: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesMilestones.add(TableInfo.Index("index_milestones_eventId", false, listOf("eventId"), listOf("ASC")))
        val _infoMilestones: TableInfo = TableInfo("milestones", _columnsMilestones, _foreignKeysMilestones, _indicesMilestones)
        val _existingMilestones: TableInfo = read(connection, "milestones")
        if (!_infoMilestones.equals(_existingMilestones)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |milestones(fr.quavivia.kairos.data.db.MilestoneEntity).
              | Expected:
              |""".trimMargin() + _infoMilestones + """
              |
              | Found:
              |""".trimMargin() + _existingMilestones)
        }
        val _columnsTasks: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTasks.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("eventId", TableInfo.Column("eventId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("milestoneId", TableInfo.Column("milestoneId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("parentTaskId", TableInfo.Column("parentTaskId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("note", TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("priority", TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("done", TableInfo.Column("done", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("doneAt", TableInfo.Column("doneAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("updatedBy", TableInfo.Column("updatedBy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("deletedAt", TableInfo.Column("deletedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTasks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTasks: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesTasks.add(TableInfo.Index("index_tasks_milestoneId", false, listOf("milestoneId"), listOf("ASC")))
        _indicesTasks.add(TableInfo.Index("index_tasks_eventId", false, listOf("eventId"), listOf("ASC")))
        _indicesTasks.add(TableInfo.Index("index_tasks_parentTaskId", false, listOf("parentTaskId"), listOf("ASC")))
        val _infoTasks: TableInfo = TableInfo("tasks", _columnsTasks, _foreignKeysTasks, _indicesTasks)
        val _existingTasks: TableInfo = read(connection, "tasks")
        if (!_infoTasks.equals(_existingTasks)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |tasks(fr.quavivia.kairos.data.db.TaskEntity).
              | Expected:
              |""".trimMargin() + _infoTasks + """
              |
              | Found:
              |""".trimMargin() + _existingTasks)
        }
        val _columnsEquipment: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsEquipment.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEquipment.put("eventId", TableInfo.Column("eventId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEquipment.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEquipment.put("quantity", TableInfo.Column("quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEquipment.put("note", TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEquipment.put("packed", TableInfo.Column("packed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEquipment.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEquipment.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEquipment.put("updatedBy", TableInfo.Column("updatedBy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEquipment.put("deletedAt", TableInfo.Column("deletedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysEquipment: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesEquipment: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesEquipment.add(TableInfo.Index("index_equipment_eventId", false, listOf("eventId"), listOf("ASC")))
        val _infoEquipment: TableInfo = TableInfo("equipment", _columnsEquipment, _foreignKeysEquipment, _indicesEquipment)
        val _existingEquipment: TableInfo = read(connection, "equipment")
        if (!_infoEquipment.equals(_existingEquipment)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |equipment(fr.quavivia.kairos.data.db.EquipmentEntity).
              | Expected:
              |""".trimMargin() + _infoEquipment + """
              |
              | Found:
              |""".trimMargin() + _existingEquipment)
        }
        val _columnsTemplates: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTemplates.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplates.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplates.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplates.put("builtInKey", TableInfo.Column("builtInKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplates.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplates.put("updatedBy", TableInfo.Column("updatedBy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplates.put("deletedAt", TableInfo.Column("deletedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTemplates: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTemplates: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTemplates: TableInfo = TableInfo("templates", _columnsTemplates, _foreignKeysTemplates, _indicesTemplates)
        val _existingTemplates: TableInfo = read(connection, "templates")
        if (!_infoTemplates.equals(_existingTemplates)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |templates(fr.quavivia.kairos.data.db.TemplateEntity).
              | Expected:
              |""".trimMargin() + _infoTemplates + """
              |
              | Found:
              |""".trimMargin() + _existingTemplates)
        }
        val _columnsTemplateMilestones: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTemplateMilestones.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateMilestones.put("templateId", TableInfo.Column("templateId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateMilestones.put("label", TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateMilestones.put("offsetAmount", TableInfo.Column("offsetAmount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateMilestones.put("offsetUnit", TableInfo.Column("offsetUnit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateMilestones.put("customTimeMinutes", TableInfo.Column("customTimeMinutes", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateMilestones.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateMilestones.put("updatedBy", TableInfo.Column("updatedBy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateMilestones.put("deletedAt", TableInfo.Column("deletedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTemplateMilestones: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTemplateMilestones: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesTemplateMilestones.add(TableInfo.Index("index_template_milestones_templateId", false, listOf("templateId"), listOf("ASC")))
        val _infoTemplateMilestones: TableInfo = TableInfo("template_milestones", _columnsTemplateMilestones, _foreignKeysTemplateMilestones, _indicesTemplateMilestones)
        val _existingTemplateMilestones: TableInfo = read(connection, "template_milestones")
        if (!_infoTemplateMilestones.equals(_existingTemplateMilestones)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |template_milestones(fr.quavivia.kairos.data.db.TemplateMilestoneEntity).
              | Expected:
              |""".trimMargin() + _infoTemplateMilestones + """
              |
              | Found:
              |""".trimMargin() + _existingTemplateMilestones)
        }
        val _columnsTemplateTasks: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTemplateTasks.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateTasks.put("templateId", TableInfo.Column("templateId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateTasks.put("templateMilestoneId", TableInfo.Column("templateMilestoneId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateTasks.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateTasks.put("note", TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateTasks.put("priority", TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateTasks.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateTasks.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateTasks.put("updatedBy", TableInfo.Column("updatedBy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateTasks.put("deletedAt", TableInfo.Column("deletedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTemplateTasks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTemplateTasks: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesTemplateTasks.add(TableInfo.Index("index_template_tasks_templateMilestoneId", false, listOf("templateMilestoneId"), listOf("ASC")))
        _indicesTemplateTasks.add(TableInfo.Index("index_template_tasks_templateId", false, listOf("templateId"), listOf("ASC")))
        val _infoTemplateTasks: TableInfo = TableInfo("template_tasks", _columnsTemplateTasks, _foreignKeysTemplateTasks, _indicesTemplateTasks)
        val _existingTemplateTasks: TableInfo = read(connection, "template_tasks")
        if (!_infoTemplateTasks.equals(_existingTemplateTasks)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |template_tasks(fr.quavivia.kairos.data.db.TemplateTaskEntity).
              | Expected:
              |""".trimMargin() + _infoTemplateTasks + """
              |
              | Found:
              |""".trimMargin() + _existingTemplateTasks)
        }
        val _columnsTemplateEquipment: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTemplateEquipment.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateEquipment.put("templateId", TableInfo.Column("templateId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateEquipment.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateEquipment.put("quantity", TableInfo.Column("quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateEquipment.put("note", TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateEquipment.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateEquipment.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateEquipment.put("updatedBy", TableInfo.Column("updatedBy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateEquipment.put("deletedAt", TableInfo.Column("deletedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTemplateEquipment: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTemplateEquipment: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesTemplateEquipment.add(TableInfo.Index("index_template_equipment_templateId", false, listOf("templateId"), listOf("ASC")))
        val _infoTemplateEquipment: TableInfo = TableInfo("template_equipment", _columnsTemplateEquipment, _foreignKeysTemplateEquipment, _indicesTemplateEquipment)
        val _existingTemplateEquipment: TableInfo = read(connection, "template_equipment")
        if (!_infoTemplateEquipment.equals(_existingTemplateEquipment)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |template_equipment(fr.quavivia.kairos.data.db.TemplateEquipmentEntity).
              | Expected:
              |""".trimMargin() + _infoTemplateEquipment + """
              |
              | Found:
              |""".trimMargin() + _existingTemplateEquipment)
        }
        val _columnsBudgetItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBudgetItems.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBudgetItems.put("eventId", TableInfo.Column("eventId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBudgetItems.put("label", TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBudgetItems.put("amountCents", TableInfo.Column("amountCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBudgetItems.put("paid", TableInfo.Column("paid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBudgetItems.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBudgetItems.put("updatedBy", TableInfo.Column("updatedBy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBudgetItems.put("deletedAt", TableInfo.Column("deletedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBudgetItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBudgetItems: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesBudgetItems.add(TableInfo.Index("index_budget_items_eventId", false, listOf("eventId"), listOf("ASC")))
        val _infoBudgetItems: TableInfo = TableInfo("budget_items", _columnsBudgetItems, _foreignKeysBudgetItems, _indicesBudgetItems)
        val _existingBudgetItems: TableInfo = read(connection, "budget_items")
        if (!_infoBudgetItems.equals(_existingBudgetItems)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |budget_items(fr.quavivia.kairos.data.db.BudgetItemEntity).
              | Expected:
              |""".trimMargin() + _infoBudgetItems + """
              |
              | Found:
              |""".trimMargin() + _existingBudgetItems)
        }
        val _columnsAttachments: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAttachments.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachments.put("eventId", TableInfo.Column("eventId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachments.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachments.put("uri", TableInfo.Column("uri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachments.put("mimeType", TableInfo.Column("mimeType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachments.put("addedAt", TableInfo.Column("addedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAttachments: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAttachments: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesAttachments.add(TableInfo.Index("index_attachments_eventId", false, listOf("eventId"), listOf("ASC")))
        val _infoAttachments: TableInfo = TableInfo("attachments", _columnsAttachments, _foreignKeysAttachments, _indicesAttachments)
        val _existingAttachments: TableInfo = read(connection, "attachments")
        if (!_infoAttachments.equals(_existingAttachments)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |attachments(fr.quavivia.kairos.data.db.AttachmentEntity).
              | Expected:
              |""".trimMargin() + _infoAttachments + """
              |
              | Found:
              |""".trimMargin() + _existingAttachments)
        }
        val _columnsChangeLog: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsChangeLog.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChangeLog.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChangeLog.put("deviceId", TableInfo.Column("deviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChangeLog.put("deviceName", TableInfo.Column("deviceName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChangeLog.put("entityType", TableInfo.Column("entityType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChangeLog.put("entityId", TableInfo.Column("entityId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChangeLog.put("action", TableInfo.Column("action", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChangeLog.put("label", TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysChangeLog: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesChangeLog: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesChangeLog.add(TableInfo.Index("index_change_log_timestamp", false, listOf("timestamp"), listOf("ASC")))
        val _infoChangeLog: TableInfo = TableInfo("change_log", _columnsChangeLog, _foreignKeysChangeLog, _indicesChangeLog)
        val _existingChangeLog: TableInfo = read(connection, "change_log")
        if (!_infoChangeLog.equals(_existingChangeLog)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |change_log(fr.quavivia.kairos.data.db.ChangeLogEntity).
              | Expected:
              |""".trimMargin() + _infoChangeLog + """
              |
              | Found:
              |""".trimMargin() + _existingChangeLog)
        }
        val _columnsLogEntries: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLogEntries.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLogEntries.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLogEntries.put("level", TableInfo.Column("level", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLogEntries.put("tag", TableInfo.Column("tag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLogEntries.put("message", TableInfo.Column("message", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLogEntries: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLogEntries: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesLogEntries.add(TableInfo.Index("index_log_entries_timestamp", false, listOf("timestamp"), listOf("ASC")))
        val _infoLogEntries: TableInfo = TableInfo("log_entries", _columnsLogEntries, _foreignKeysLogEntries, _indicesLogEntries)
        val _existingLogEntries: TableInfo = read(connection, "log_entries")
        if (!_infoLogEntries.equals(_existingLogEntries)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |log_entries(fr.quavivia.kairos.data.db.LogEntryEntity).
              | Expected:
              |""".trimMargin() + _infoLogEntries + """
              |
              | Found:
              |""".trimMargin() + _existingLogEntries)
        }
        val _columnsSyncBase: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSyncBase.put("entityType", TableInfo.Column("entityType", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncBase.put("entityId", TableInfo.Column("entityId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncBase.put("baseUpdatedAt", TableInfo.Column("baseUpdatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSyncBase: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSyncBase: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSyncBase: TableInfo = TableInfo("sync_base", _columnsSyncBase, _foreignKeysSyncBase, _indicesSyncBase)
        val _existingSyncBase: TableInfo = read(connection, "sync_base")
        if (!_infoSyncBase.equals(_existingSyncBase)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |sync_base(fr.quavivia.kairos.data.db.SyncBaseEntity).
              | Expected:
              |""".trimMargin() + _infoSyncBase + """
              |
              | Found:
              |""".trimMargin() + _existingSyncBase)
        }
        val _columnsConflicts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsConflicts.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConflicts.put("entityType", TableInfo.Column("entityType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConflicts.put("entityId", TableInfo.Column("entityId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConflicts.put("label", TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConflicts.put("localJson", TableInfo.Column("localJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConflicts.put("remoteJson", TableInfo.Column("remoteJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConflicts.put("localUpdatedAt", TableInfo.Column("localUpdatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConflicts.put("remoteUpdatedAt", TableInfo.Column("remoteUpdatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConflicts.put("localDevice", TableInfo.Column("localDevice", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConflicts.put("remoteDevice", TableInfo.Column("remoteDevice", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConflicts.put("detectedAt", TableInfo.Column("detectedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysConflicts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesConflicts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoConflicts: TableInfo = TableInfo("conflicts", _columnsConflicts, _foreignKeysConflicts, _indicesConflicts)
        val _existingConflicts: TableInfo = read(connection, "conflicts")
        if (!_infoConflicts.equals(_existingConflicts)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |conflicts(fr.quavivia.kairos.data.db.ConflictEntity).
              | Expected:
              |""".trimMargin() + _infoConflicts + """
              |
              | Found:
              |""".trimMargin() + _existingConflicts)
        }
        val _columnsReminderState: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsReminderState.put("milestoneId", TableInfo.Column("milestoneId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReminderState.put("nextFireAt", TableInfo.Column("nextFireAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReminderState.put("lastNotifiedAt", TableInfo.Column("lastNotifiedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReminderState.put("lateCount", TableInfo.Column("lateCount", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysReminderState: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesReminderState: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoReminderState: TableInfo = TableInfo("reminder_state", _columnsReminderState, _foreignKeysReminderState, _indicesReminderState)
        val _existingReminderState: TableInfo = read(connection, "reminder_state")
        if (!_infoReminderState.equals(_existingReminderState)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |reminder_state(fr.quavivia.kairos.data.db.ReminderStateEntity).
              | Expected:
              |""".trimMargin() + _infoReminderState + """
              |
              | Found:
              |""".trimMargin() + _existingReminderState)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "categories", "events", "milestones", "tasks", "equipment", "templates", "template_milestones", "template_tasks", "template_equipment", "budget_items", "attachments", "change_log", "log_entries", "sync_base", "conflicts", "reminder_state")
  }

  public override fun clearAllTables() {
    super.performClear(false, "categories", "events", "milestones", "tasks", "equipment", "templates", "template_milestones", "template_tasks", "template_equipment", "budget_items", "attachments", "change_log", "log_entries", "sync_base", "conflicts", "reminder_state")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out Any>>> {
    val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = mutableMapOf()
    _typeConvertersMap.put(CategoryDao::class, CategoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(EventDao::class, EventDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MilestoneDao::class, MilestoneDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TaskDao::class, TaskDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(EquipmentDao::class, EquipmentDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TemplateDao::class, TemplateDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(BudgetDao::class, BudgetDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AttachmentDao::class, AttachmentDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ChangeLogDao::class, ChangeLogDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LogDao::class, LogDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SyncBaseDao::class, SyncBaseDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ConflictDao::class, ConflictDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ReminderStateDao::class, ReminderStateDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    _autoMigrations.add(KairosDatabase_AutoMigration_1_2_Impl())
    _autoMigrations.add(KairosDatabase_AutoMigration_2_3_Impl())
    _autoMigrations.add(KairosDatabase_AutoMigration_3_4_Impl())
    return _autoMigrations
  }

  public override fun categoryDao(): CategoryDao = _categoryDao.value

  public override fun eventDao(): EventDao = _eventDao.value

  public override fun milestoneDao(): MilestoneDao = _milestoneDao.value

  public override fun taskDao(): TaskDao = _taskDao.value

  public override fun equipmentDao(): EquipmentDao = _equipmentDao.value

  public override fun templateDao(): TemplateDao = _templateDao.value

  public override fun budgetDao(): BudgetDao = _budgetDao.value

  public override fun attachmentDao(): AttachmentDao = _attachmentDao.value

  public override fun changeLogDao(): ChangeLogDao = _changeLogDao.value

  public override fun logDao(): LogDao = _logDao.value

  public override fun syncBaseDao(): SyncBaseDao = _syncBaseDao.value

  public override fun conflictDao(): ConflictDao = _conflictDao.value

  public override fun reminderStateDao(): ReminderStateDao = _reminderStateDao.value
}
