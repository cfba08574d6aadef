/*
 * Stores and reads milestone rows in the SQLite `milestones` table through Room's connection API.
 * Writes go through one upsert adapter built in `init`, which pairs an insert statement with an
 * update-by-id statement. Each read prepares a statement, binds its arguments, looks up column
 * positions by name, steps through the rows into `MilestoneEntity` objects, and closes the
 * statement in a `finally` block. A non-null `deletedAt` marks a soft-deleted row: the event and
 * active queries filter it out, `get`, `getAll` and `getAllIds` still return such rows, and the
 * two delete methods remove rows physically. The two `Flow` methods rerun their query whenever
 * Room reports a change to the tables they watch.
 */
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
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Implements `MilestoneDao` against a single `RoomDatabase`; every method prepares its own
 * statement on a connection Room hands it, so the instance keeps no per-call state beyond the
 * database and the upsert adapter.
 */
@Suppress("ClassName", "RedundantUnitReturnType", "RemoveRedundantQualifierName", "UNCHECKED_CAST", "LocalVariableName")
class MilestoneDao_Impl(
  __db: RoomDatabase,
) : MilestoneDao {
  /**
   * The database every statement runs on; `performSuspending` and `createFlow` take connections
   * from it, and `createFlow` also learns from it when watched tables change.
   */
  private val __db: RoomDatabase

  /**
   * Pairs an insert and an update statement for `MilestoneEntity`, so `upsert` can write new and
   * existing rows through one call.
   */
  private val __upsertAdapterOfMilestoneEntity: EntityUpsertAdapter<MilestoneEntity>
  init {
    this.__db = __db
    // Room's upsert adapter runs the insert first and, when that fails on a uniqueness conflict,
    // runs the update for that entity instead, so both bind functions must bind the entity's
    // fields identically.
    this.__upsertAdapterOfMilestoneEntity = EntityUpsertAdapter<MilestoneEntity>(object : EntityInsertAdapter<MilestoneEntity>() {
      // Ten placeholders in the same order as the column list; `bind` fills them by 1-based
      // position, so adding a column means changing the list, the placeholders and the bind
      // indices together.
      protected override fun createQuery(): String = "INSERT INTO `milestones` (`id`,`eventId`,`label`,`offsetAmount`,`offsetUnit`,`customTimeMinutes`,`updatedAt`,`updatedBy`,`deletedAt`,`outOfWindowChoice`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MilestoneEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.eventId)
        statement.bindText(3, entity.label)
        // `offsetAmount` is an `Int` stored as a SQLite integer, and the readers narrow it back
        // with `toInt`, so any `Int` value round-trips unchanged.
        statement.bindLong(4, entity.offsetAmount.toLong())
        statement.bindText(5, entity.offsetUnit)
        // Nullable columns need an explicit `bindNull`: a missing `customTimeMinutes` binds NULL,
        // while a value such as 90 binds the integer 90.
        val _tmpCustomTimeMinutes: Int? = entity.customTimeMinutes
        if (_tmpCustomTimeMinutes == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpCustomTimeMinutes.toLong())
        }
        statement.bindLong(7, entity.updatedAt)
        statement.bindText(8, entity.updatedBy)
        // A null `deletedAt` marks the row as live; `observeForEvent`, `getForEvent`,
        // `observeAllActive` and `getAllActive` all filter on `deletedAt IS NULL`, so binding a
        // timestamp here hides the row from those readers.
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpDeletedAt)
        }
        statement.bindText(10, entity.outOfWindowChoice)
      }
    }
    , object : EntityDeleteOrUpdateAdapter<MilestoneEntity>() {
      // The update rewrites all ten columns, `id` included, and matches the row by the id in the
      // eleventh placeholder, so an upsert replaces every stored field with the entity's values.
      protected override fun createQuery(): String = "UPDATE `milestones` SET `id` = ?,`eventId` = ?,`label` = ?,`offsetAmount` = ?,`offsetUnit` = ?,`customTimeMinutes` = ?,`updatedAt` = ?,`updatedBy` = ?,`deletedAt` = ?,`outOfWindowChoice` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: MilestoneEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.eventId)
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
        statement.bindText(10, entity.outOfWindowChoice)
        // Fills the `WHERE id = ?` placeholder; because `SET id` and `WHERE id` come from the same
        // entity, the id of the matched row never changes through this update.
        statement.bindText(11, entity.id)
      }
    }
    )
  }

  /**
   * Runs as a write inside one transaction, so if a list of, say, three entities throws partway
   * through, the earlier writes are rolled back with it; an empty list writes nothing.
   */
  public override suspend fun upsert(items: List<MilestoneEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfMilestoneEntity.upsert(_connection, items)
  }

  /**
   * Emits the live milestones of one event, and emits again after each change Room reports on the
   * `milestones` table; each run builds a new list.
   */
  public override fun observeForEvent(eventId: String): Flow<List<MilestoneEntity>> {
    val _sql: String = "SELECT * FROM milestones WHERE eventId = ? AND deletedAt IS NULL"
    // `false` runs each query without a transaction; only `milestones` is watched, so changes to
    // `events` alone do not rerun this query.
    return createFlow(__db, false, arrayOf("milestones")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, eventId)
        // Column positions are looked up by name once per run, before stepping, and
        // `getColumnIndexOrThrow` fails the query if the result lacks a column the entity needs.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfOffsetAmount: Int = getColumnIndexOrThrow(_stmt, "offsetAmount")
        val _columnIndexOfOffsetUnit: Int = getColumnIndexOrThrow(_stmt, "offsetUnit")
        val _columnIndexOfCustomTimeMinutes: Int = getColumnIndexOrThrow(_stmt, "customTimeMinutes")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _columnIndexOfOutOfWindowChoice: Int = getColumnIndexOrThrow(_stmt, "outOfWindowChoice")
        val _result: MutableList<MilestoneEntity> = mutableListOf()
        // `step` returns true for each row and false at the end, so an event with no live
        // milestones yields an empty list, not null.
        while (_stmt.step()) {
          val _item: MilestoneEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpOffsetAmount: Int
          // The integer column is read as `Long` and narrowed to `Int` to match the entity field.
          _tmpOffsetAmount = _stmt.getLong(_columnIndexOfOffsetAmount).toInt()
          val _tmpOffsetUnit: String
          _tmpOffsetUnit = _stmt.getText(_columnIndexOfOffsetUnit)
          // Tested with `isNull` first because reading a NULL integer column gives 0, which could
          // not be told apart from a stored 0.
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
          val _tmpOutOfWindowChoice: String
          _tmpOutOfWindowChoice = _stmt.getText(_columnIndexOfOutOfWindowChoice)
          _item =
              MilestoneEntity(_tmpId,_tmpEventId,_tmpLabel,_tmpOffsetAmount,_tmpOffsetUnit,_tmpCustomTimeMinutes,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt,_tmpOutOfWindowChoice)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in `finally` releases the prepared statement even when a column lookup or a row
        // read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Same query as `observeForEvent`, but read once and returned as the current snapshot.
   */
  public override suspend fun getForEvent(eventId: String): List<MilestoneEntity> {
    val _sql: String = "SELECT * FROM milestones WHERE eventId = ? AND deletedAt IS NULL"
    // `true` marks the work as read-only and `false` skips the transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, eventId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfOffsetAmount: Int = getColumnIndexOrThrow(_stmt, "offsetAmount")
        val _columnIndexOfOffsetUnit: Int = getColumnIndexOrThrow(_stmt, "offsetUnit")
        val _columnIndexOfCustomTimeMinutes: Int = getColumnIndexOrThrow(_stmt, "customTimeMinutes")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _columnIndexOfOutOfWindowChoice: Int = getColumnIndexOrThrow(_stmt, "outOfWindowChoice")
        val _result: MutableList<MilestoneEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MilestoneEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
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
          val _tmpOutOfWindowChoice: String
          _tmpOutOfWindowChoice = _stmt.getText(_columnIndexOfOutOfWindowChoice)
          _item =
              MilestoneEntity(_tmpId,_tmpEventId,_tmpLabel,_tmpOffsetAmount,_tmpOffsetUnit,_tmpCustomTimeMinutes,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt,_tmpOutOfWindowChoice)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits all live milestones whose event is itself live and not archived; because both tables are
   * watched, soft-deleting or archiving an event reruns the query and drops its milestones from
   * the next list.
   */
  public override fun observeAllActive(): Flow<List<MilestoneEntity>> {
    // The join keeps a milestone only if an `events` row with its `eventId` exists, `e.deletedAt`
    // is NULL and `archived` is 0, so an event with `archived` = 1 excludes all its milestones.
    // `m.*` returns only milestone columns under their plain names, which the lookups below rely
    // on.
    val _sql: String =
        "SELECT m.* FROM milestones m JOIN events e ON e.id = m.eventId WHERE m.deletedAt IS NULL AND e.deletedAt IS NULL AND e.archived = 0"
    return createFlow(__db, false, arrayOf("milestones", "events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfOffsetAmount: Int = getColumnIndexOrThrow(_stmt, "offsetAmount")
        val _columnIndexOfOffsetUnit: Int = getColumnIndexOrThrow(_stmt, "offsetUnit")
        val _columnIndexOfCustomTimeMinutes: Int = getColumnIndexOrThrow(_stmt, "customTimeMinutes")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _columnIndexOfOutOfWindowChoice: Int = getColumnIndexOrThrow(_stmt, "outOfWindowChoice")
        val _result: MutableList<MilestoneEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MilestoneEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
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
          val _tmpOutOfWindowChoice: String
          _tmpOutOfWindowChoice = _stmt.getText(_columnIndexOfOutOfWindowChoice)
          _item =
              MilestoneEntity(_tmpId,_tmpEventId,_tmpLabel,_tmpOffsetAmount,_tmpOffsetUnit,_tmpCustomTimeMinutes,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt,_tmpOutOfWindowChoice)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of the same join as `observeAllActive`, for callers that need the current set
   * without subscribing.
   */
  public override suspend fun getAllActive(): List<MilestoneEntity> {
    val _sql: String =
        "SELECT m.* FROM milestones m JOIN events e ON e.id = m.eventId WHERE m.deletedAt IS NULL AND e.deletedAt IS NULL AND e.archived = 0"
    // Read-only and without a transaction, like the other single reads.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfOffsetAmount: Int = getColumnIndexOrThrow(_stmt, "offsetAmount")
        val _columnIndexOfOffsetUnit: Int = getColumnIndexOrThrow(_stmt, "offsetUnit")
        val _columnIndexOfCustomTimeMinutes: Int = getColumnIndexOrThrow(_stmt, "customTimeMinutes")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _columnIndexOfOutOfWindowChoice: Int = getColumnIndexOrThrow(_stmt, "outOfWindowChoice")
        val _result: MutableList<MilestoneEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MilestoneEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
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
          val _tmpOutOfWindowChoice: String
          _tmpOutOfWindowChoice = _stmt.getText(_columnIndexOfOutOfWindowChoice)
          _item =
              MilestoneEntity(_tmpId,_tmpEventId,_tmpLabel,_tmpOffsetAmount,_tmpOffsetUnit,_tmpCustomTimeMinutes,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt,_tmpOutOfWindowChoice)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks a milestone up by id without filtering on `deletedAt`, so a soft-deleted row comes back
   * with `deletedAt` set rather than as null.
   */
  public override suspend fun get(id: String): MilestoneEntity? {
    val _sql: String = "SELECT * FROM milestones WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfOffsetAmount: Int = getColumnIndexOrThrow(_stmt, "offsetAmount")
        val _columnIndexOfOffsetUnit: Int = getColumnIndexOrThrow(_stmt, "offsetUnit")
        val _columnIndexOfCustomTimeMinutes: Int = getColumnIndexOrThrow(_stmt, "customTimeMinutes")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _columnIndexOfOutOfWindowChoice: Int = getColumnIndexOrThrow(_stmt, "outOfWindowChoice")
        // A single `step` reads only the first matching row; when no row matches, the result is
        // null.
        val _result: MilestoneEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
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
          val _tmpOutOfWindowChoice: String
          _tmpOutOfWindowChoice = _stmt.getText(_columnIndexOfOutOfWindowChoice)
          _result =
              MilestoneEntity(_tmpId,_tmpEventId,_tmpLabel,_tmpOffsetAmount,_tmpOffsetUnit,_tmpCustomTimeMinutes,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt,_tmpOutOfWindowChoice)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every milestone row, soft-deleted ones included; the query has no `ORDER BY`, so the
   * order is whatever SQLite produces.
   */
  public override suspend fun getAll(): List<MilestoneEntity> {
    val _sql: String = "SELECT * FROM milestones"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfOffsetAmount: Int = getColumnIndexOrThrow(_stmt, "offsetAmount")
        val _columnIndexOfOffsetUnit: Int = getColumnIndexOrThrow(_stmt, "offsetUnit")
        val _columnIndexOfCustomTimeMinutes: Int = getColumnIndexOrThrow(_stmt, "customTimeMinutes")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _columnIndexOfOutOfWindowChoice: Int = getColumnIndexOrThrow(_stmt, "outOfWindowChoice")
        val _result: MutableList<MilestoneEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MilestoneEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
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
          val _tmpOutOfWindowChoice: String
          _tmpOutOfWindowChoice = _stmt.getText(_columnIndexOfOutOfWindowChoice)
          _item =
              MilestoneEntity(_tmpId,_tmpEventId,_tmpLabel,_tmpOffsetAmount,_tmpOffsetUnit,_tmpCustomTimeMinutes,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt,_tmpOutOfWindowChoice)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the id of every row, soft-deleted ones included.
   */
  public override suspend fun getAllIds(): List<String> {
    val _sql: String = "SELECT id FROM milestones"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // The query selects only one column, so it is read at index 0 without a name lookup.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Physically removes all milestones of the given events, live or soft-deleted, in one statement
   * run inside a transaction.
   */
  public override suspend fun hardDeleteForEvents(eventIds: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM milestones WHERE eventId IN (")
    val _inputSize: Int = eventIds.size
    // Appends one placeholder per id, separated by commas, e.g. three ids give `?,?,?`, so the
    // placeholder count is fixed by the list size before the statement is prepared; an empty list
    // leaves `IN ()`, which SQLite accepts and which matches no rows.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // Binds the ids in list order starting at 1, matching the placeholders built above; a
        // duplicate id only repeats a value in the `IN` list.
        for (_item in eventIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // A DELETE returns no rows, so one step runs it to completion and its boolean result is
        // not needed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
      Unit
    }
  }

  /**
   * Permanently removes soft-deleted milestones whose `deletedAt` is earlier than `before`; live
   * rows have a NULL `deletedAt` and are never matched.
   */
  public override suspend fun purgeDeletedBefore(before: Long): Unit {
    // The comparison is strict: with `before` = 1000, a row deleted at 999 is removed and a row
    // deleted at 1000 is kept.
    val _sql: String = "DELETE FROM milestones WHERE deletedAt IS NOT NULL AND deletedAt < ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // `before` is bound as a `Long`, the same type `bind` uses to write `deletedAt`, so the
        // comparison is between integers.
        _stmt.bindLong(_argIndex, before)
        _stmt.step()
      } finally {
        _stmt.close()
      }
      Unit
    }
  }

  /**
   * Reports which type-converter classes this DAO relies on.
   */
  public companion object {
    /**
     * The list is empty because every column maps directly to a `String`, `Int` or `Long` field.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
