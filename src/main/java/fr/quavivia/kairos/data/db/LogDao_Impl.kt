/*
 * Implements LogDao over the log_entries table. Entries are appended with a plain insert. They are
 * read either as a one-shot list or as a Flow filtered by search text, and removed all at once or
 * when older than a timestamp. Both read paths bind their own statement and hand it to __readList,
 * which steps it to the end. Closing stays with the caller's finally block.
 */
package fr.quavivia.kairos.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class LogDao_Impl(
  __db: RoomDatabase,
) : LogDao {
  private val __db: RoomDatabase

  /**
   * INSERT OR ABORT: a nonzero id that already exists aborts the statement and throws; no row is
   * ever replaced.
   */
  private val __insertAdapterOfLogEntryEntity: EntityInsertAdapter<LogEntryEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfLogEntryEntity = object : EntityInsertAdapter<LogEntryEntity>() {
      // An id of 0 is bound as NULL through nullif, so SQLite assigns the next id.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `log_entries` (`id`,`timestamp`,`level`,`tag`,`message`) VALUES (nullif(?, 0),?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: LogEntryEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.timestamp)
        // The Int level is stored in an integer column and read back with toInt.
        statement.bindLong(3, entity.level.toLong())
        statement.bindText(4, entity.tag)
        statement.bindText(5, entity.message)
      }
    }
  }

  /**
   * Each entry is written in its own write transaction.
   */
  public override suspend fun insert(entry: LogEntryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLogEntryEntity.insert(_connection, entry)
  }

  public override fun observe(query: String): Flow<List<LogEntryEntity>> {
    // Newest entries first; a row matches when its tag or message contains the query. SQLite's
    // LIKE ignores case for ASCII letters, and the query is bound as given, so % and _ in it act
    // as wildcards unless the caller escapes them with a backslash.
    val _sql: String = """
        SELECT * FROM log_entries
        WHERE (? = ''
           OR tag LIKE '%' || ? || '%' ESCAPE '\'
           OR message LIKE '%' || ? || '%' ESCAPE '\')
        ORDER BY timestamp DESC
    """
    // Reruns after each write to log_entries, so a new insert shows up in the list.
    return createFlow(__db, false, arrayOf("log_entries")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The named parameter appears three times, so it is bound to each placeholder.
        _stmt.bindText(1, query)
        _stmt.bindText(2, query)
        _stmt.bindText(3, query)
        __readList(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAll(): List<LogEntryEntity> {
    // Every entry, in no set order.
    val _sql: String = "SELECT * FROM log_entries"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        __readList(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clear() {
    // Removes every entry in one write transaction.
    val _sql: String = "DELETE FROM log_entries"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun purgeBefore(before: Long) {
    // Strict comparison: an entry stamped exactly at before is kept.
    val _sql: String = "DELETE FROM log_entries WHERE timestamp < ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, before)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Expects a statement that is already bound and leaves closing it to the caller; column indexes
   * are looked up once by name before the loop.
   */
  private fun __readList(_stmt: SQLiteStatement): List<LogEntryEntity> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
    val _columnIndexOfLevel: Int = getColumnIndexOrThrow(_stmt, "level")
    val _columnIndexOfTag: Int = getColumnIndexOrThrow(_stmt, "tag")
    val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
    val _result: MutableList<LogEntryEntity> = mutableListOf()
    while (_stmt.step()) {
      _result.add(LogEntryEntity(
        _stmt.getLong(_columnIndexOfId),
        _stmt.getLong(_columnIndexOfTimestamp),
        _stmt.getLong(_columnIndexOfLevel).toInt(),
        _stmt.getText(_columnIndexOfTag),
        _stmt.getText(_columnIndexOfMessage),
      ))
    }
    return _result
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
