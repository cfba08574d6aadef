package fr.quavivia.kairos.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName")
@Generated(value = ["androidx.room.RoomProcessor"])
public class TemplateDao_Impl(
  __db: RoomDatabase,
) : TemplateDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfTemplateEntity: EntityUpsertAdapter<TemplateEntity>

  private val __upsertAdapterOfTemplateMilestoneEntity: EntityUpsertAdapter<TemplateMilestoneEntity>

  private val __upsertAdapterOfTemplateTaskEntity: EntityUpsertAdapter<TemplateTaskEntity>

  private val __upsertAdapterOfTemplateEquipmentEntity: EntityUpsertAdapter<TemplateEquipmentEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfTemplateEntity = EntityUpsertAdapter<TemplateEntity>(object :
        EntityInsertAdapter<TemplateEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `templates` (`id`,`name`,`description`,`builtInKey`,`updatedAt`,`updatedBy`,`deletedAt`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TemplateEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.description)
        val _tmpBuiltInKey: String? = entity.builtInKey
        if (_tmpBuiltInKey == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpBuiltInKey)
        }
        statement.bindLong(5, entity.updatedAt)
        statement.bindText(6, entity.updatedBy)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpDeletedAt)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<TemplateEntity>() {
      protected override fun createQuery(): String = "UPDATE `templates` SET `id` = ?,`name` = ?,`description` = ?,`builtInKey` = ?,`updatedAt` = ?,`updatedBy` = ?,`deletedAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TemplateEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.description)
        val _tmpBuiltInKey: String? = entity.builtInKey
        if (_tmpBuiltInKey == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpBuiltInKey)
        }
        statement.bindLong(5, entity.updatedAt)
        statement.bindText(6, entity.updatedBy)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpDeletedAt)
        }
        statement.bindText(8, entity.id)
      }
    })
    this.__upsertAdapterOfTemplateMilestoneEntity =
        EntityUpsertAdapter<TemplateMilestoneEntity>(object :
        EntityInsertAdapter<TemplateMilestoneEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `template_milestones` (`id`,`templateId`,`label`,`offsetAmount`,`offsetUnit`,`customTimeMinutes`,`updatedAt`,`updatedBy`,`deletedAt`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TemplateMilestoneEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.templateId)
        statement.bindText(3, entity.label)
        statement.bindLong(4, entity.offsetAmount.toLong())
        statement.bindText(5, entity.offsetUnit)
        val _tmpCustomTimeMinutes: Int? = entity.customTimeMinutes
        if (_tmpCustomTimeMinutes == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpCustomTimeMinutes.toLong())
        }
        statement.bindLong(7, entity.updatedAt)
        statement.bindText(8, entity.updatedBy)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpDeletedAt)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<TemplateMilestoneEntity>() {
      protected override fun createQuery(): String = "UPDATE `template_milestones` SET `id` = ?,`templateId` = ?,`label` = ?,`offsetAmount` = ?,`offsetUnit` = ?,`customTimeMinutes` = ?,`updatedAt` = ?,`updatedBy` = ?,`deletedAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TemplateMilestoneEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.templateId)
        statement.bindText(3, entity.label)
        statement.bindLong(4, entity.offsetAmount.toLong())
        statement.bindText(5, entity.offsetUnit)
        val _tmpCustomTimeMinutes: Int? = entity.customTimeMinutes
        if (_tmpCustomTimeMinutes == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpCustomTimeMinutes.toLong())
        }
        statement.bindLong(7, entity.updatedAt)
        statement.bindText(8, entity.updatedBy)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpDeletedAt)
        }
        statement.bindText(10, entity.id)
      }
    })
    this.__upsertAdapterOfTemplateTaskEntity = EntityUpsertAdapter<TemplateTaskEntity>(object :
        EntityInsertAdapter<TemplateTaskEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `template_tasks` (`id`,`templateId`,`templateMilestoneId`,`title`,`note`,`priority`,`sortOrder`,`updatedAt`,`updatedBy`,`deletedAt`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TemplateTaskEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.templateId)
        statement.bindText(3, entity.templateMilestoneId)
        statement.bindText(4, entity.title)
        statement.bindText(5, entity.note)
        statement.bindLong(6, entity.priority.toLong())
        statement.bindLong(7, entity.sortOrder.toLong())
        statement.bindLong(8, entity.updatedAt)
        statement.bindText(9, entity.updatedBy)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpDeletedAt)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<TemplateTaskEntity>() {
      protected override fun createQuery(): String = "UPDATE `template_tasks` SET `id` = ?,`templateId` = ?,`templateMilestoneId` = ?,`title` = ?,`note` = ?,`priority` = ?,`sortOrder` = ?,`updatedAt` = ?,`updatedBy` = ?,`deletedAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TemplateTaskEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.templateId)
        statement.bindText(3, entity.templateMilestoneId)
        statement.bindText(4, entity.title)
        statement.bindText(5, entity.note)
        statement.bindLong(6, entity.priority.toLong())
        statement.bindLong(7, entity.sortOrder.toLong())
        statement.bindLong(8, entity.updatedAt)
        statement.bindText(9, entity.updatedBy)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpDeletedAt)
        }
        statement.bindText(11, entity.id)
      }
    })
    this.__upsertAdapterOfTemplateEquipmentEntity =
        EntityUpsertAdapter<TemplateEquipmentEntity>(object :
        EntityInsertAdapter<TemplateEquipmentEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `template_equipment` (`id`,`templateId`,`name`,`quantity`,`note`,`sortOrder`,`updatedAt`,`updatedBy`,`deletedAt`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TemplateEquipmentEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.templateId)
        statement.bindText(3, entity.name)
        statement.bindLong(4, entity.quantity.toLong())
        statement.bindText(5, entity.note)
        statement.bindLong(6, entity.sortOrder.toLong())
        statement.bindLong(7, entity.updatedAt)
        statement.bindText(8, entity.updatedBy)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpDeletedAt)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<TemplateEquipmentEntity>() {
      protected override fun createQuery(): String = "UPDATE `template_equipment` SET `id` = ?,`templateId` = ?,`name` = ?,`quantity` = ?,`note` = ?,`sortOrder` = ?,`updatedAt` = ?,`updatedBy` = ?,`deletedAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TemplateEquipmentEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.templateId)
        statement.bindText(3, entity.name)
        statement.bindLong(4, entity.quantity.toLong())
        statement.bindText(5, entity.note)
        statement.bindLong(6, entity.sortOrder.toLong())
        statement.bindLong(7, entity.updatedAt)
        statement.bindText(8, entity.updatedBy)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpDeletedAt)
        }
        statement.bindText(10, entity.id)
      }
    })
  }

  public override suspend fun upsert(items: List<TemplateEntity>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __upsertAdapterOfTemplateEntity.upsert(_connection, items)
  }

  public override suspend fun upsertMilestones(items: List<TemplateMilestoneEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfTemplateMilestoneEntity.upsert(_connection, items)
  }

  public override suspend fun upsertTasks(items: List<TemplateTaskEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfTemplateTaskEntity.upsert(_connection, items)
  }

  public override suspend fun upsertEquipment(items: List<TemplateEquipmentEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfTemplateEquipmentEntity.upsert(_connection, items)
  }

  public override fun observeActive(): Flow<List<TemplateEntity>> {
    val _sql: String = "SELECT * FROM templates WHERE deletedAt IS NULL ORDER BY name"
    return createFlow(__db, false, arrayOf("templates")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfBuiltInKey: Int = getColumnIndexOrThrow(_stmt, "builtInKey")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<TemplateEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TemplateEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpBuiltInKey: String?
          if (_stmt.isNull(_columnIndexOfBuiltInKey)) {
            _tmpBuiltInKey = null
          } else {
            _tmpBuiltInKey = _stmt.getText(_columnIndexOfBuiltInKey)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpUpdatedBy: String
          _tmpUpdatedBy = _stmt.getText(_columnIndexOfUpdatedBy)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item =
              TemplateEntity(_tmpId,_tmpName,_tmpDescription,_tmpBuiltInKey,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeDeleted(): Flow<List<TemplateEntity>> {
    val _sql: String = "SELECT * FROM templates WHERE deletedAt IS NOT NULL ORDER BY deletedAt DESC"
    return createFlow(__db, false, arrayOf("templates")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfBuiltInKey: Int = getColumnIndexOrThrow(_stmt, "builtInKey")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<TemplateEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TemplateEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpBuiltInKey: String?
          if (_stmt.isNull(_columnIndexOfBuiltInKey)) {
            _tmpBuiltInKey = null
          } else {
            _tmpBuiltInKey = _stmt.getText(_columnIndexOfBuiltInKey)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpUpdatedBy: String
          _tmpUpdatedBy = _stmt.getText(_columnIndexOfUpdatedBy)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item =
              TemplateEntity(_tmpId,_tmpName,_tmpDescription,_tmpBuiltInKey,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observe(id: String): Flow<TemplateEntity?> {
    val _sql: String = "SELECT * FROM templates WHERE id = ?"
    return createFlow(__db, false, arrayOf("templates")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfBuiltInKey: Int = getColumnIndexOrThrow(_stmt, "builtInKey")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: TemplateEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpBuiltInKey: String?
          if (_stmt.isNull(_columnIndexOfBuiltInKey)) {
            _tmpBuiltInKey = null
          } else {
            _tmpBuiltInKey = _stmt.getText(_columnIndexOfBuiltInKey)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpUpdatedBy: String
          _tmpUpdatedBy = _stmt.getText(_columnIndexOfUpdatedBy)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _result =
              TemplateEntity(_tmpId,_tmpName,_tmpDescription,_tmpBuiltInKey,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun get(id: String): TemplateEntity? {
    val _sql: String = "SELECT * FROM templates WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfBuiltInKey: Int = getColumnIndexOrThrow(_stmt, "builtInKey")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: TemplateEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpBuiltInKey: String?
          if (_stmt.isNull(_columnIndexOfBuiltInKey)) {
            _tmpBuiltInKey = null
          } else {
            _tmpBuiltInKey = _stmt.getText(_columnIndexOfBuiltInKey)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpUpdatedBy: String
          _tmpUpdatedBy = _stmt.getText(_columnIndexOfUpdatedBy)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _result =
              TemplateEntity(_tmpId,_tmpName,_tmpDescription,_tmpBuiltInKey,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAll(): List<TemplateEntity> {
    val _sql: String = "SELECT * FROM templates"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfBuiltInKey: Int = getColumnIndexOrThrow(_stmt, "builtInKey")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<TemplateEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TemplateEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpBuiltInKey: String?
          if (_stmt.isNull(_columnIndexOfBuiltInKey)) {
            _tmpBuiltInKey = null
          } else {
            _tmpBuiltInKey = _stmt.getText(_columnIndexOfBuiltInKey)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpUpdatedBy: String
          _tmpUpdatedBy = _stmt.getText(_columnIndexOfUpdatedBy)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item =
              TemplateEntity(_tmpId,_tmpName,_tmpDescription,_tmpBuiltInKey,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM templates"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeMilestones(templateId: String): Flow<List<TemplateMilestoneEntity>> {
    val _sql: String = "SELECT * FROM template_milestones WHERE templateId = ? AND deletedAt IS NULL"
    return createFlow(__db, false, arrayOf("template_milestones")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, templateId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(_stmt, "templateId")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfOffsetAmount: Int = getColumnIndexOrThrow(_stmt, "offsetAmount")
        val _columnIndexOfOffsetUnit: Int = getColumnIndexOrThrow(_stmt, "offsetUnit")
        val _columnIndexOfCustomTimeMinutes: Int = getColumnIndexOrThrow(_stmt, "customTimeMinutes")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<TemplateMilestoneEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TemplateMilestoneEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTemplateId: String
          _tmpTemplateId = _stmt.getText(_columnIndexOfTemplateId)
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpOffsetAmount: Int
          _tmpOffsetAmount = _stmt.getLong(_columnIndexOfOffsetAmount).toInt()
          val _tmpOffsetUnit: String
          _tmpOffsetUnit = _stmt.getText(_columnIndexOfOffsetUnit)
          val _tmpCustomTimeMinutes: Int?
          if (_stmt.isNull(_columnIndexOfCustomTimeMinutes)) {
            _tmpCustomTimeMinutes = null
          } else {
            _tmpCustomTimeMinutes = _stmt.getLong(_columnIndexOfCustomTimeMinutes).toInt()
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpUpdatedBy: String
          _tmpUpdatedBy = _stmt.getText(_columnIndexOfUpdatedBy)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item =
              TemplateMilestoneEntity(_tmpId,_tmpTemplateId,_tmpLabel,_tmpOffsetAmount,_tmpOffsetUnit,_tmpCustomTimeMinutes,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getMilestones(templateId: String): List<TemplateMilestoneEntity> {
    val _sql: String = "SELECT * FROM template_milestones WHERE templateId = ? AND deletedAt IS NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, templateId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(_stmt, "templateId")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfOffsetAmount: Int = getColumnIndexOrThrow(_stmt, "offsetAmount")
        val _columnIndexOfOffsetUnit: Int = getColumnIndexOrThrow(_stmt, "offsetUnit")
        val _columnIndexOfCustomTimeMinutes: Int = getColumnIndexOrThrow(_stmt, "customTimeMinutes")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<TemplateMilestoneEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TemplateMilestoneEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTemplateId: String
          _tmpTemplateId = _stmt.getText(_columnIndexOfTemplateId)
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpOffsetAmount: Int
          _tmpOffsetAmount = _stmt.getLong(_columnIndexOfOffsetAmount).toInt()
          val _tmpOffsetUnit: String
          _tmpOffsetUnit = _stmt.getText(_columnIndexOfOffsetUnit)
          val _tmpCustomTimeMinutes: Int?
          if (_stmt.isNull(_columnIndexOfCustomTimeMinutes)) {
            _tmpCustomTimeMinutes = null
          } else {
            _tmpCustomTimeMinutes = _stmt.getLong(_columnIndexOfCustomTimeMinutes).toInt()
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpUpdatedBy: String
          _tmpUpdatedBy = _stmt.getText(_columnIndexOfUpdatedBy)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item =
              TemplateMilestoneEntity(_tmpId,_tmpTemplateId,_tmpLabel,_tmpOffsetAmount,_tmpOffsetUnit,_tmpCustomTimeMinutes,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getMilestone(id: String): TemplateMilestoneEntity? {
    val _sql: String = "SELECT * FROM template_milestones WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(_stmt, "templateId")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfOffsetAmount: Int = getColumnIndexOrThrow(_stmt, "offsetAmount")
        val _columnIndexOfOffsetUnit: Int = getColumnIndexOrThrow(_stmt, "offsetUnit")
        val _columnIndexOfCustomTimeMinutes: Int = getColumnIndexOrThrow(_stmt, "customTimeMinutes")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: TemplateMilestoneEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTemplateId: String
          _tmpTemplateId = _stmt.getText(_columnIndexOfTemplateId)
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpOffsetAmount: Int
          _tmpOffsetAmount = _stmt.getLong(_columnIndexOfOffsetAmount).toInt()
          val _tmpOffsetUnit: String
          _tmpOffsetUnit = _stmt.getText(_columnIndexOfOffsetUnit)
          val _tmpCustomTimeMinutes: Int?
          if (_stmt.isNull(_columnIndexOfCustomTimeMinutes)) {
            _tmpCustomTimeMinutes = null
          } else {
            _tmpCustomTimeMinutes = _stmt.getLong(_columnIndexOfCustomTimeMinutes).toInt()
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpUpdatedBy: String
          _tmpUpdatedBy = _stmt.getText(_columnIndexOfUpdatedBy)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _result =
              TemplateMilestoneEntity(_tmpId,_tmpTemplateId,_tmpLabel,_tmpOffsetAmount,_tmpOffsetUnit,_tmpCustomTimeMinutes,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllMilestones(): List<TemplateMilestoneEntity> {
    val _sql: String = "SELECT * FROM template_milestones"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(_stmt, "templateId")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfOffsetAmount: Int = getColumnIndexOrThrow(_stmt, "offsetAmount")
        val _columnIndexOfOffsetUnit: Int = getColumnIndexOrThrow(_stmt, "offsetUnit")
        val _columnIndexOfCustomTimeMinutes: Int = getColumnIndexOrThrow(_stmt, "customTimeMinutes")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<TemplateMilestoneEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TemplateMilestoneEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTemplateId: String
          _tmpTemplateId = _stmt.getText(_columnIndexOfTemplateId)
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpOffsetAmount: Int
          _tmpOffsetAmount = _stmt.getLong(_columnIndexOfOffsetAmount).toInt()
          val _tmpOffsetUnit: String
          _tmpOffsetUnit = _stmt.getText(_columnIndexOfOffsetUnit)
          val _tmpCustomTimeMinutes: Int?
          if (_stmt.isNull(_columnIndexOfCustomTimeMinutes)) {
            _tmpCustomTimeMinutes = null
          } else {
            _tmpCustomTimeMinutes = _stmt.getLong(_columnIndexOfCustomTimeMinutes).toInt()
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpUpdatedBy: String
          _tmpUpdatedBy = _stmt.getText(_columnIndexOfUpdatedBy)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item =
              TemplateMilestoneEntity(_tmpId,_tmpTemplateId,_tmpLabel,_tmpOffsetAmount,_tmpOffsetUnit,_tmpCustomTimeMinutes,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeTasks(templateId: String): Flow<List<TemplateTaskEntity>> {
    val _sql: String = "SELECT * FROM template_tasks WHERE templateId = ? AND deletedAt IS NULL ORDER BY sortOrder, title"
    return createFlow(__db, false, arrayOf("template_tasks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, templateId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(_stmt, "templateId")
        val _columnIndexOfTemplateMilestoneId: Int = getColumnIndexOrThrow(_stmt,
            "templateMilestoneId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<TemplateTaskEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TemplateTaskEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTemplateId: String
          _tmpTemplateId = _stmt.getText(_columnIndexOfTemplateId)
          val _tmpTemplateMilestoneId: String
          _tmpTemplateMilestoneId = _stmt.getText(_columnIndexOfTemplateMilestoneId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpUpdatedBy: String
          _tmpUpdatedBy = _stmt.getText(_columnIndexOfUpdatedBy)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item =
              TemplateTaskEntity(_tmpId,_tmpTemplateId,_tmpTemplateMilestoneId,_tmpTitle,_tmpNote,_tmpPriority,_tmpSortOrder,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getTasks(templateId: String): List<TemplateTaskEntity> {
    val _sql: String = "SELECT * FROM template_tasks WHERE templateId = ? AND deletedAt IS NULL ORDER BY sortOrder, title"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, templateId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(_stmt, "templateId")
        val _columnIndexOfTemplateMilestoneId: Int = getColumnIndexOrThrow(_stmt,
            "templateMilestoneId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<TemplateTaskEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TemplateTaskEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTemplateId: String
          _tmpTemplateId = _stmt.getText(_columnIndexOfTemplateId)
          val _tmpTemplateMilestoneId: String
          _tmpTemplateMilestoneId = _stmt.getText(_columnIndexOfTemplateMilestoneId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpUpdatedBy: String
          _tmpUpdatedBy = _stmt.getText(_columnIndexOfUpdatedBy)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item =
              TemplateTaskEntity(_tmpId,_tmpTemplateId,_tmpTemplateMilestoneId,_tmpTitle,_tmpNote,_tmpPriority,_tmpSortOrder,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getTask(id: String): TemplateTaskEntity? {
    val _sql: String = "SELECT * FROM template_tasks WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(_stmt, "templateId")
        val _columnIndexOfTemplateMilestoneId: Int = getColumnIndexOrThrow(_stmt,
            "templateMilestoneId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: TemplateTaskEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTemplateId: String
          _tmpTemplateId = _stmt.getText(_columnIndexOfTemplateId)
          val _tmpTemplateMilestoneId: String
          _tmpTemplateMilestoneId = _stmt.getText(_columnIndexOfTemplateMilestoneId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpUpdatedBy: String
          _tmpUpdatedBy = _stmt.getText(_columnIndexOfUpdatedBy)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _result =
              TemplateTaskEntity(_tmpId,_tmpTemplateId,_tmpTemplateMilestoneId,_tmpTitle,_tmpNote,_tmpPriority,_tmpSortOrder,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllTasks(): List<TemplateTaskEntity> {
    val _sql: String = "SELECT * FROM template_tasks"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(_stmt, "templateId")
        val _columnIndexOfTemplateMilestoneId: Int = getColumnIndexOrThrow(_stmt,
            "templateMilestoneId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<TemplateTaskEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TemplateTaskEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTemplateId: String
          _tmpTemplateId = _stmt.getText(_columnIndexOfTemplateId)
          val _tmpTemplateMilestoneId: String
          _tmpTemplateMilestoneId = _stmt.getText(_columnIndexOfTemplateMilestoneId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpUpdatedBy: String
          _tmpUpdatedBy = _stmt.getText(_columnIndexOfUpdatedBy)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item =
              TemplateTaskEntity(_tmpId,_tmpTemplateId,_tmpTemplateMilestoneId,_tmpTitle,_tmpNote,_tmpPriority,_tmpSortOrder,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeEquipment(templateId: String): Flow<List<TemplateEquipmentEntity>> {
    val _sql: String = "SELECT * FROM template_equipment WHERE templateId = ? AND deletedAt IS NULL ORDER BY sortOrder, name"
    return createFlow(__db, false, arrayOf("template_equipment")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, templateId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(_stmt, "templateId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<TemplateEquipmentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TemplateEquipmentEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTemplateId: String
          _tmpTemplateId = _stmt.getText(_columnIndexOfTemplateId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpUpdatedBy: String
          _tmpUpdatedBy = _stmt.getText(_columnIndexOfUpdatedBy)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item =
              TemplateEquipmentEntity(_tmpId,_tmpTemplateId,_tmpName,_tmpQuantity,_tmpNote,_tmpSortOrder,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getEquipment(templateId: String): List<TemplateEquipmentEntity> {
    val _sql: String = "SELECT * FROM template_equipment WHERE templateId = ? AND deletedAt IS NULL ORDER BY sortOrder, name"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, templateId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(_stmt, "templateId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<TemplateEquipmentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TemplateEquipmentEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTemplateId: String
          _tmpTemplateId = _stmt.getText(_columnIndexOfTemplateId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpUpdatedBy: String
          _tmpUpdatedBy = _stmt.getText(_columnIndexOfUpdatedBy)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item =
              TemplateEquipmentEntity(_tmpId,_tmpTemplateId,_tmpName,_tmpQuantity,_tmpNote,_tmpSortOrder,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getEquipmentItem(id: String): TemplateEquipmentEntity? {
    val _sql: String = "SELECT * FROM template_equipment WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(_stmt, "templateId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: TemplateEquipmentEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTemplateId: String
          _tmpTemplateId = _stmt.getText(_columnIndexOfTemplateId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpUpdatedBy: String
          _tmpUpdatedBy = _stmt.getText(_columnIndexOfUpdatedBy)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _result =
              TemplateEquipmentEntity(_tmpId,_tmpTemplateId,_tmpName,_tmpQuantity,_tmpNote,_tmpSortOrder,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllEquipment(): List<TemplateEquipmentEntity> {
    val _sql: String = "SELECT * FROM template_equipment"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(_stmt, "templateId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<TemplateEquipmentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TemplateEquipmentEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTemplateId: String
          _tmpTemplateId = _stmt.getText(_columnIndexOfTemplateId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpUpdatedBy: String
          _tmpUpdatedBy = _stmt.getText(_columnIndexOfUpdatedBy)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item =
              TemplateEquipmentEntity(_tmpId,_tmpTemplateId,_tmpName,_tmpQuantity,_tmpNote,_tmpSortOrder,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deletedBefore(before: Long): List<String> {
    val _sql: String = "SELECT id FROM templates WHERE deletedAt IS NOT NULL AND deletedAt < ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, before)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun hardDelete(ids: List<String>): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM templates WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      for (_item: String in ids) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun hardDeleteMilestones(ids: List<String>, before: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM template_milestones WHERE templateId IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") OR (deletedAt IS NOT NULL AND deletedAt < ")
    _stringBuilder.append("?")
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      for (_item: String in ids) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      _argIndex = 1 + _inputSize
      _stmt.bindLong(_argIndex, before)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun hardDeleteTasks(ids: List<String>, before: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM template_tasks WHERE templateId IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") OR (deletedAt IS NOT NULL AND deletedAt < ")
    _stringBuilder.append("?")
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      for (_item: String in ids) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      _argIndex = 1 + _inputSize
      _stmt.bindLong(_argIndex, before)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun hardDeleteEquipment(ids: List<String>, before: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM template_equipment WHERE templateId IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") OR (deletedAt IS NOT NULL AND deletedAt < ")
    _stringBuilder.append("?")
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      for (_item: String in ids) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      _argIndex = 1 + _inputSize
      _stmt.bindLong(_argIndex, before)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
