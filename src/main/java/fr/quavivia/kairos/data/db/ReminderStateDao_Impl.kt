/*
 * Implements ReminderStateDao over a RoomDatabase by running SQL on a connection obtained through
 * performSuspending. Upsert uses one adapter built at construction, which tries an INSERT and, if
 * the key already exists, runs an UPDATE matched on milestoneId. Reads prepare a statement, bind
 * the id, resolve column indexes by name, and map each row into a ReminderStateEntity, turning SQL
 * NULL into Kotlin null for the two timestamps. Each prepared statement is closed in a finally
 * block, so it is released even when binding or stepping throws.
 */
package fr.quavivia.kairos.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class ReminderStateDao_Impl(
  __db: RoomDatabase,
) : ReminderStateDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every upsert call; it pairs the INSERT adapter with the
   * UPDATE adapter below.
   */
  private val __upsertAdapterOfReminderStateEntity: EntityUpsertAdapter<ReminderStateEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfReminderStateEntity = EntityUpsertAdapter<ReminderStateEntity>(object : EntityInsertAdapter<ReminderStateEntity>() {
      // The column order here fixes the bind indexes 1 to 4 used in bind below.
      protected override fun createQuery(): String = "INSERT INTO `reminder_state` (`milestoneId`,`nextFireAt`,`lastNotifiedAt`,`lateCount`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ReminderStateEntity) {
        statement.bindText(1, entity.milestoneId)
        val _tmpNextFireAt: Long? = entity.nextFireAt
        // A null timestamp must be bound as SQL NULL, because bindLong takes only a non-null Long.
        if (_tmpNextFireAt == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpNextFireAt)
        }
        val _tmpLastNotifiedAt: Long? = entity.lastNotifiedAt
        if (_tmpLastNotifiedAt == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpLastNotifiedAt)
        }
        // SQLite binds integers as 64-bit, so the Int count is widened; for example 3 is stored as
        // 3L.
        statement.bindLong(4, entity.lateCount.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<ReminderStateEntity>() {
      // Every column is rewritten, milestoneId included, but the fifth placeholder matches the
      // same id, so the key itself never changes.
      protected override fun createQuery(): String = "UPDATE `reminder_state` SET `milestoneId` = ?,`nextFireAt` = ?,`lastNotifiedAt` = ?,`lateCount` = ? WHERE `milestoneId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ReminderStateEntity) {
        statement.bindText(1, entity.milestoneId)
        val _tmpNextFireAt: Long? = entity.nextFireAt
        if (_tmpNextFireAt == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpNextFireAt)
        }
        val _tmpLastNotifiedAt: Long? = entity.lastNotifiedAt
        if (_tmpLastNotifiedAt == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpLastNotifiedAt)
        }
        statement.bindLong(4, entity.lateCount.toLong())
        // Binds the id a second time for the WHERE clause, which selects the row being replaced.
        statement.bindText(5, entity.milestoneId)
      }
    })
  }

  /**
   * The arguments false and true mark this as a write that runs inside a transaction.
   */
  public override suspend fun upsert(item: ReminderStateEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfReminderStateEntity.upsert(_connection, item)
  }

  public override suspend fun get(milestoneId: String): ReminderStateEntity? {
    val _sql: String = "SELECT * FROM reminder_state WHERE milestoneId = ?"
    // The arguments true and false mark this as a read-only call with no transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, milestoneId)
        // Column indexes are looked up by name, so a missing column throws here, before any row is
        // read.
        val _columnIndexOfMilestoneId: Int = getColumnIndexOrThrow(_stmt, "milestoneId")
        val _columnIndexOfNextFireAt: Int = getColumnIndexOrThrow(_stmt, "nextFireAt")
        val _columnIndexOfLastNotifiedAt: Int = getColumnIndexOrThrow(_stmt, "lastNotifiedAt")
        val _columnIndexOfLateCount: Int = getColumnIndexOrThrow(_stmt, "lateCount")
        val _result: ReminderStateEntity?
        if (_stmt.step()) {
          val _tmpMilestoneId: String
          _tmpMilestoneId = _stmt.getText(_columnIndexOfMilestoneId)
          val _tmpNextFireAt: Long?
          if (_stmt.isNull(_columnIndexOfNextFireAt)) {
            _tmpNextFireAt = null
          } else {
            _tmpNextFireAt = _stmt.getLong(_columnIndexOfNextFireAt)
          }
          val _tmpLastNotifiedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastNotifiedAt)) {
            _tmpLastNotifiedAt = null
          } else {
            _tmpLastNotifiedAt = _stmt.getLong(_columnIndexOfLastNotifiedAt)
          }
          val _tmpLateCount: Int
          // The count is read as a Long and narrowed back to Int, the reverse of the widening in
          // bind.
          _tmpLateCount = _stmt.getLong(_columnIndexOfLateCount).toInt()
          _result = ReminderStateEntity(_tmpMilestoneId, _tmpNextFireAt, _tmpLastNotifiedAt, _tmpLateCount)
        } else {
          // No matching row yields null rather than an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAll(): List<ReminderStateEntity> {
    val _sql: String = "SELECT * FROM reminder_state"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfMilestoneId: Int = getColumnIndexOrThrow(_stmt, "milestoneId")
        val _columnIndexOfNextFireAt: Int = getColumnIndexOrThrow(_stmt, "nextFireAt")
        val _columnIndexOfLastNotifiedAt: Int = getColumnIndexOrThrow(_stmt, "lastNotifiedAt")
        val _columnIndexOfLateCount: Int = getColumnIndexOrThrow(_stmt, "lateCount")
        // An empty table leaves this list empty, so getAll returns an empty list, never null.
        val _result: MutableList<ReminderStateEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ReminderStateEntity
          val _tmpMilestoneId: String
          _tmpMilestoneId = _stmt.getText(_columnIndexOfMilestoneId)
          val _tmpNextFireAt: Long?
          if (_stmt.isNull(_columnIndexOfNextFireAt)) {
            _tmpNextFireAt = null
          } else {
            _tmpNextFireAt = _stmt.getLong(_columnIndexOfNextFireAt)
          }
          val _tmpLastNotifiedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastNotifiedAt)) {
            _tmpLastNotifiedAt = null
          } else {
            _tmpLastNotifiedAt = _stmt.getLong(_columnIndexOfLastNotifiedAt)
          }
          val _tmpLateCount: Int
          _tmpLateCount = _stmt.getLong(_columnIndexOfLateCount).toInt()
          _item = ReminderStateEntity(_tmpMilestoneId, _tmpNextFireAt, _tmpLastNotifiedAt, _tmpLateCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(milestoneId: String): Unit {
    val _sql: String = "DELETE FROM reminder_state WHERE milestoneId = ?"
    // Runs as a write in a transaction; when no row has this id, the DELETE removes nothing and
    // does not throw.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, milestoneId)
        // One step executes the DELETE; its returned flag is not used.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed, because every column maps straight to String, Long, Long? or
     * Int.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
