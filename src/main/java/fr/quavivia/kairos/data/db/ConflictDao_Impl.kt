/*
 * Carries out the ConflictDao queries against a RoomDatabase, mapping each row of the conflicts
 * table to a ConflictEntity and back. Every method prepares one SQLiteStatement on a connection
 * that Room lends it, binds arguments by 1-based position, steps the statement and closes it in a
 * finally block. Writes run through performSuspending in a writable transaction, and one-shot
 * reads use a read-only connection. observeAll wraps the same row mapping in a Flow that runs the
 * query again whenever the conflicts table changes. A single insert adapter is built in init and
 * reused by every insert call.
 */
package fr.quavivia.kairos.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Holds no state besides the database handle and the insert adapter, both fixed at construction;
 * all per-call state lives in a statement that each method opens and closes.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class ConflictDao_Impl(
  __db: RoomDatabase,
) : ConflictDao {
  /**
   * Source of connections for every query; assigned once in init.
   */
  private val __db: RoomDatabase

  /**
   * Built once and reused; it supplies the INSERT text and binds entity fields in the order of its
   * column list.
   */
  private val __insertAdapterOfConflictEntity: EntityInsertAdapter<ConflictEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfConflictEntity = object : EntityInsertAdapter<ConflictEntity>() {
      // INSERT OR ABORT makes a constraint clash, such as an id that already exists, abort the
      // statement so that insert throws instead of replacing the row. nullif(?, 0) sends NULL when
      // the bound id is 0, so an entity with id 0 is inserted with a NULL id and the table's own
      // key rule decides the stored value.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `conflicts` (`id`,`entityType`,`entityId`,`label`,`localJson`,`remoteJson`,`localUpdatedAt`,`remoteUpdatedAt`,`localDevice`,`remoteDevice`,`detectedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      // Positions 1 to 11 must follow the column list in createQuery exactly, so adding or
      // reordering a ConflictEntity field means changing both together. For example, an entity
      // with id 0 binds 0 at position 1, and nullif turns that into NULL.
      protected override fun bind(statement: SQLiteStatement, entity: ConflictEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.entityType)
        statement.bindText(3, entity.entityId)
        statement.bindText(4, entity.label)
        statement.bindText(5, entity.localJson)
        statement.bindText(6, entity.remoteJson)
        statement.bindLong(7, entity.localUpdatedAt)
        statement.bindLong(8, entity.remoteUpdatedAt)
        statement.bindText(9, entity.localDevice)
        statement.bindText(10, entity.remoteDevice)
        statement.bindLong(11, entity.detectedAt)
      }
    }
  }

  /**
   * Runs with isReadOnly false and inTransaction true, so the insert either applies fully or, on
   * an abort, leaves the table as it was and the exception reaches the caller.
   */
  public override suspend fun insert(item: ConflictEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfConflictEntity.insert(_connection, item)
  }

  /**
   * Emits the full list sorted by detectedAt with the largest value first; an empty table yields
   * an empty list, not null.
   */
  public override fun observeAll(): Flow<List<ConflictEntity>> {
    val _sql: String = "SELECT * FROM conflicts ORDER BY detectedAt DESC"
    // The table name array tells Room which table to watch. Any write to conflicts, including
    // insert or the deletes in this class, makes the block run again and emit a fresh list.
    return createFlow(__db, false, arrayOf("conflicts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by column name once per run, so the column order in the table does
        // not matter. A missing column throws rather than reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entityType")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfLocalJson: Int = getColumnIndexOrThrow(_stmt, "localJson")
        val _columnIndexOfRemoteJson: Int = getColumnIndexOrThrow(_stmt, "remoteJson")
        val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "localUpdatedAt")
        val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "remoteUpdatedAt")
        val _columnIndexOfLocalDevice: Int = getColumnIndexOrThrow(_stmt, "localDevice")
        val _columnIndexOfRemoteDevice: Int = getColumnIndexOrThrow(_stmt, "remoteDevice")
        val _columnIndexOfDetectedAt: Int = getColumnIndexOrThrow(_stmt, "detectedAt")
        val _result: MutableList<ConflictEntity> = mutableListOf()
        // step returns false after the last row, so a table with no rows leaves the loop at once
        // and the list stays empty.
        while (_stmt.step()) {
          val _item: ConflictEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpEntityType: String
          _tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
          val _tmpEntityId: String
          _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpLocalJson: String
          _tmpLocalJson = _stmt.getText(_columnIndexOfLocalJson)
          val _tmpRemoteJson: String
          _tmpRemoteJson = _stmt.getText(_columnIndexOfRemoteJson)
          val _tmpLocalUpdatedAt: Long
          _tmpLocalUpdatedAt = _stmt.getLong(_columnIndexOfLocalUpdatedAt)
          val _tmpRemoteUpdatedAt: Long
          _tmpRemoteUpdatedAt = _stmt.getLong(_columnIndexOfRemoteUpdatedAt)
          val _tmpLocalDevice: String
          _tmpLocalDevice = _stmt.getText(_columnIndexOfLocalDevice)
          val _tmpRemoteDevice: String
          _tmpRemoteDevice = _stmt.getText(_columnIndexOfRemoteDevice)
          val _tmpDetectedAt: Long
          _tmpDetectedAt = _stmt.getLong(_columnIndexOfDetectedAt)
          _item =
              ConflictEntity(_tmpId,_tmpEntityType,_tmpEntityId,_tmpLabel,_tmpLocalJson,_tmpRemoteJson,_tmpLocalUpdatedAt,_tmpRemoteUpdatedAt,_tmpLocalDevice,_tmpRemoteDevice,_tmpDetectedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or a read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same mapping as observeAll but reads only once. The query has no ORDER BY, so the row
   * order is not fixed, and callers that need an order must sort the result themselves.
   */
  public override suspend fun getAll(): List<ConflictEntity> {
    val _sql: String = "SELECT * FROM conflicts"
    // isReadOnly is true and there is no transaction, which makes this a plain one-shot read.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entityType")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfLocalJson: Int = getColumnIndexOrThrow(_stmt, "localJson")
        val _columnIndexOfRemoteJson: Int = getColumnIndexOrThrow(_stmt, "remoteJson")
        val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "localUpdatedAt")
        val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "remoteUpdatedAt")
        val _columnIndexOfLocalDevice: Int = getColumnIndexOrThrow(_stmt, "localDevice")
        val _columnIndexOfRemoteDevice: Int = getColumnIndexOrThrow(_stmt, "remoteDevice")
        val _columnIndexOfDetectedAt: Int = getColumnIndexOrThrow(_stmt, "detectedAt")
        val _result: MutableList<ConflictEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ConflictEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpEntityType: String
          _tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
          val _tmpEntityId: String
          _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpLocalJson: String
          _tmpLocalJson = _stmt.getText(_columnIndexOfLocalJson)
          val _tmpRemoteJson: String
          _tmpRemoteJson = _stmt.getText(_columnIndexOfRemoteJson)
          val _tmpLocalUpdatedAt: Long
          _tmpLocalUpdatedAt = _stmt.getLong(_columnIndexOfLocalUpdatedAt)
          val _tmpRemoteUpdatedAt: Long
          _tmpRemoteUpdatedAt = _stmt.getLong(_columnIndexOfRemoteUpdatedAt)
          val _tmpLocalDevice: String
          _tmpLocalDevice = _stmt.getText(_columnIndexOfLocalDevice)
          val _tmpRemoteDevice: String
          _tmpRemoteDevice = _stmt.getText(_columnIndexOfRemoteDevice)
          val _tmpDetectedAt: Long
          _tmpDetectedAt = _stmt.getLong(_columnIndexOfDetectedAt)
          _item =
              ConflictEntity(_tmpId,_tmpEntityType,_tmpEntityId,_tmpLabel,_tmpLocalJson,_tmpRemoteJson,_tmpLocalUpdatedAt,_tmpRemoteUpdatedAt,_tmpLocalDevice,_tmpRemoteDevice,_tmpDetectedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the row whose id equals the argument, or null when no row has that id.
   */
  public override suspend fun get(id: Long): ConflictEntity? {
    val _sql: String = "SELECT * FROM conflicts WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // Argument positions start at 1, matching the single ? in the query.
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entityType")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfLocalJson: Int = getColumnIndexOrThrow(_stmt, "localJson")
        val _columnIndexOfRemoteJson: Int = getColumnIndexOrThrow(_stmt, "remoteJson")
        val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "localUpdatedAt")
        val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "remoteUpdatedAt")
        val _columnIndexOfLocalDevice: Int = getColumnIndexOrThrow(_stmt, "localDevice")
        val _columnIndexOfRemoteDevice: Int = getColumnIndexOrThrow(_stmt, "remoteDevice")
        val _columnIndexOfDetectedAt: Int = getColumnIndexOrThrow(_stmt, "detectedAt")
        val _result: ConflictEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpEntityType: String
          _tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
          val _tmpEntityId: String
          _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpLocalJson: String
          _tmpLocalJson = _stmt.getText(_columnIndexOfLocalJson)
          val _tmpRemoteJson: String
          _tmpRemoteJson = _stmt.getText(_columnIndexOfRemoteJson)
          val _tmpLocalUpdatedAt: Long
          _tmpLocalUpdatedAt = _stmt.getLong(_columnIndexOfLocalUpdatedAt)
          val _tmpRemoteUpdatedAt: Long
          _tmpRemoteUpdatedAt = _stmt.getLong(_columnIndexOfRemoteUpdatedAt)
          val _tmpLocalDevice: String
          _tmpLocalDevice = _stmt.getText(_columnIndexOfLocalDevice)
          val _tmpRemoteDevice: String
          _tmpRemoteDevice = _stmt.getText(_columnIndexOfRemoteDevice)
          val _tmpDetectedAt: Long
          _tmpDetectedAt = _stmt.getLong(_columnIndexOfDetectedAt)
          _result =
              ConflictEntity(_tmpId,_tmpEntityType,_tmpEntityId,_tmpLabel,_tmpLocalJson,_tmpRemoteJson,_tmpLocalUpdatedAt,_tmpRemoteUpdatedAt,_tmpLocalDevice,_tmpRemoteDevice,_tmpDetectedAt)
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
   * Deletes the row with this id. An id that has no row deletes nothing and raises no error.
   */
  public override suspend fun delete(id: Long): Unit {
    val _sql: String = "DELETE FROM conflicts WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, id)
        // A single step runs the DELETE; its result is not needed because the statement returns no
        // rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every conflict recorded for one entity. Both entityType and entityId must match, so a
   * row with the same entityId under another type is kept.
   */
  public override suspend fun deleteFor(type: String, entityId: String): Unit {
    val _sql: String = "DELETE FROM conflicts WHERE entityType = ? AND entityId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, type)
        // The second ? receives entityId; swapping the two binds would compare each value against
        // the wrong column.
        _argIndex = 2
        _stmt.bindText(_argIndex, entityId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports the type converter classes this DAO depends on.
   */
  public companion object {
    /**
     * The list is empty because every column maps straight to a Long or a String without a
     * converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
