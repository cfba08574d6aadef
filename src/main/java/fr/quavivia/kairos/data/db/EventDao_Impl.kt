/*
 * Implements EventDao over the events table with Room's SQLite statements. Writes go through one
 * upsert adapter, and reads go through one converter that maps columns by name onto EventEntity.
 * One-shot reads run as read-only suspending calls. The observe methods return Flows that rerun
 * their query when the events table changes. Rows are soft-deleted by a deletedAt timestamp: the
 * active and archived lists skip rows that have one and the deleted list shows only those.
 * deletedBefore returns ids in the shape hardDelete takes to remove rows for good.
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
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class EventDao_Impl(
  __db: RoomDatabase,
) : EventDao {
  /**
   * Database given to the constructor; every query, flow and upsert below runs through it.
   */
  private val __db: RoomDatabase

  /**
   * Pairs an insert with an update: each item is first inserted, and when that insert fails on a
   * primary key or unique conflict, the update runs for that item instead.
   */
  private val __upsertAdapterOfEventEntity: EntityUpsertAdapter<EventEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfEventEntity = EntityUpsertAdapter<EventEntity>(object : EntityInsertAdapter<EventEntity>() {
      // A plain INSERT with no OR REPLACE, so a duplicate id raises the conflict the upsert relies
      // on to switch to the update.
      protected override fun createQuery(): String = "INSERT INTO `events` (`id`,`name`,`dateTime`,`location`,`description`,`categoryId`,`recurrence`,`archived`,`templateId`,`reviewRating`,`reviewNote`,`createdAt`,`updatedAt`,`updatedBy`,`deletedAt`,`latitude`,`longitude`,`address`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: EventEntity) {
        __bindEventEntity(statement, entity)
      }
    }, object : EntityDeleteOrUpdateAdapter<EventEntity>() {
      // Rewrites every column, id included, of the row whose id matches; the same id is bound in
      // SET and WHERE, so the key itself never changes.
      protected override fun createQuery(): String = "UPDATE `events` SET `id` = ?,`name` = ?,`dateTime` = ?,`location` = ?,`description` = ?,`categoryId` = ?,`recurrence` = ?,`archived` = ?,`templateId` = ?,`reviewRating` = ?,`reviewNote` = ?,`createdAt` = ?,`updatedAt` = ?,`updatedBy` = ?,`deletedAt` = ?,`latitude` = ?,`longitude` = ?,`address` = ? WHERE `id` = ?"

      // Slot 19 is the WHERE key, so an existing row is matched by its own id.
      protected override fun bind(statement: SQLiteStatement, entity: EventEntity) {
        __bindEventEntity(statement, entity)
        statement.bindText(19, entity.id)
      }
    })
  }

  // Bind indexes follow the column order of both queries above.
  private fun __bindEventEntity(statement: SQLiteStatement, entity: EventEntity) {
    // Text and integer columns that are not nullable are bound directly; each nullable one is
    // bound below with bindNull when its value is null, so it stores SQL NULL.
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.name)
    statement.bindLong(3, entity.dateTime)
    statement.bindText(4, entity.location)
    statement.bindText(5, entity.description)
    val _tmpCategoryId: String? = entity.categoryId
    if (_tmpCategoryId == null) statement.bindNull(6) else statement.bindText(6, _tmpCategoryId)
    statement.bindText(7, entity.recurrence)
    // Stored as 1 or 0, which is what the archived = 0 and archived = 1 filters in the queries
    // below test.
    val _tmp: Int = if (entity.archived) 1 else 0
    statement.bindLong(8, _tmp.toLong())
    val _tmpTemplateId: String? = entity.templateId
    if (_tmpTemplateId == null) statement.bindNull(9) else statement.bindText(9, _tmpTemplateId)
    val _tmpReviewRating: Int? = entity.reviewRating
    if (_tmpReviewRating == null) statement.bindNull(10) else statement.bindLong(10, _tmpReviewRating.toLong())
    statement.bindText(11, entity.reviewNote)
    statement.bindLong(12, entity.createdAt)
    statement.bindLong(13, entity.updatedAt)
    statement.bindText(14, entity.updatedBy)
    val _tmpDeletedAt: Long? = entity.deletedAt
    if (_tmpDeletedAt == null) statement.bindNull(15) else statement.bindLong(15, _tmpDeletedAt)
    val _tmpLatitude: Double? = entity.latitude
    // Latitude and longitude are nullable on their own, so one can be NULL while the other holds a
    // value.
    if (_tmpLatitude == null) statement.bindNull(16) else statement.bindDouble(16, _tmpLatitude)
    val _tmpLongitude: Double? = entity.longitude
    if (_tmpLongitude == null) statement.bindNull(17) else statement.bindDouble(17, _tmpLongitude)
    statement.bindText(18, entity.address)
  }

  /**
   * Neither deleted nor archived, soonest dateTime first; a row with deletedAt set is left out
   * even when archived is 0.
   */
  public override fun observeActive(): Flow<List<EventEntity>> =
      __observeList("SELECT * FROM events WHERE deletedAt IS NULL AND archived = 0 ORDER BY dateTime ASC")

  /**
   * Archived but not deleted, latest dateTime first.
   */
  public override fun observeArchived(): Flow<List<EventEntity>> =
      __observeList("SELECT * FROM events WHERE deletedAt IS NULL AND archived = 1 ORDER BY dateTime DESC")

  /**
   * Every soft-deleted row, archived or not, with the most recently deleted first.
   */
  public override fun observeDeleted(): Flow<List<EventEntity>> =
      __observeList("SELECT * FROM events WHERE deletedAt IS NOT NULL ORDER BY deletedAt DESC")

  public override fun observe(id: String): Flow<EventEntity?> {
    val _sql: String = "SELECT * FROM events WHERE id = ?"
    // Emits the row with this id, or null when there is none, for example after hardDelete;
    // archived and soft-deleted rows are still emitted because only id is filtered.
    return createFlow(__db, false, arrayOf("events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, id)
        // Only the first matching row is read.
        if (_stmt.step()) __entityStatementConverter_frQuaviviaKairosDataDbEventEntity(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun get(id: String): EventEntity? {
    val _sql: String = "SELECT * FROM events WHERE id = ?"
    // Read-only call outside a transaction; it returns the row whatever its archived or deletedAt
    // state, or null.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, id)
        if (_stmt.step()) __entityStatementConverter_frQuaviviaKairosDataDbEventEntity(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same filter as observeActive but without ORDER BY, so the list comes back in whatever order
   * SQLite returns.
   */
  public override suspend fun getActive(): List<EventEntity> =
      __getList("SELECT * FROM events WHERE deletedAt IS NULL AND archived = 0")

  /**
   * Every row, including archived and soft-deleted ones, in no set order.
   */
  public override suspend fun getAll(): List<EventEntity> = __getList("SELECT * FROM events")

  public override suspend fun deletedBefore(before: Long): List<String> {
    // Strict comparison: with before = 1000, a row deleted at 999 is listed and one deleted at
    // 1000 is not.
    val _sql: String = "SELECT id FROM events WHERE deletedAt IS NOT NULL AND deletedAt < ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, before)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          // Column 0 is id, the only column selected.
          _result.add(_stmt.getText(0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun hardDelete(ids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM events WHERE id IN (")
    // Adds one placeholder per id, so 3 ids give DELETE FROM events WHERE id IN (?,?,?).
    appendPlaceholders(_stringBuilder, ids.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // A write inside a transaction; ids with no matching row are simply not deleted.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders are 1-based and filled in list order.
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // One step runs the whole DELETE.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * All items are written in one transaction: an id that already exists is updated, and a new id
   * is inserted.
   */
  public override suspend fun upsert(items: List<EventEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfEventEntity.upsert(_connection, items)
  }

  // The flow runs the query again after every write to events.
  private fun __observeList(_sql: String): Flow<List<EventEntity>> =
      createFlow(__db, false, arrayOf("events")) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    // The statement is closed in finally whether the read finishes or throws.
    try {
      val _result: MutableList<EventEntity> = mutableListOf()
      while (_stmt.step()) {
        _result.add(__entityStatementConverter_frQuaviviaKairosDataDbEventEntity(_stmt))
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * One-shot version of __observeList: read-only, outside a transaction, with rows in query order.
   */
  private suspend fun __getList(_sql: String): List<EventEntity> =
      performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _result: MutableList<EventEntity> = mutableListOf()
      while (_stmt.step()) {
        _result.add(__entityStatementConverter_frQuaviviaKairosDataDbEventEntity(_stmt))
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Looks up every column index by name each time it is called, and throws when a column is
   * missing from the result.
   */
  private fun __entityStatementConverter_frQuaviviaKairosDataDbEventEntity(statement: SQLiteStatement): EventEntity {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(statement, "name")
    val _columnIndexOfDateTime: Int = getColumnIndexOrThrow(statement, "dateTime")
    val _columnIndexOfLocation: Int = getColumnIndexOrThrow(statement, "location")
    val _columnIndexOfDescription: Int = getColumnIndexOrThrow(statement, "description")
    val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(statement, "categoryId")
    val _columnIndexOfRecurrence: Int = getColumnIndexOrThrow(statement, "recurrence")
    val _columnIndexOfArchived: Int = getColumnIndexOrThrow(statement, "archived")
    val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(statement, "templateId")
    val _columnIndexOfReviewRating: Int = getColumnIndexOrThrow(statement, "reviewRating")
    val _columnIndexOfReviewNote: Int = getColumnIndexOrThrow(statement, "reviewNote")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(statement, "createdAt")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(statement, "updatedAt")
    val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(statement, "updatedBy")
    val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(statement, "deletedAt")
    val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(statement, "latitude")
    val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(statement, "longitude")
    val _columnIndexOfAddress: Int = getColumnIndexOrThrow(statement, "address")
    // Arguments are positional in the table's column order; nullable columns go through isNull so
    // SQL NULL becomes Kotlin null, and archived is true for any nonzero value.
    return EventEntity(
      statement.getText(_columnIndexOfId),
      statement.getText(_columnIndexOfName),
      statement.getLong(_columnIndexOfDateTime),
      statement.getText(_columnIndexOfLocation),
      statement.getText(_columnIndexOfDescription),
      if (statement.isNull(_columnIndexOfCategoryId)) null else statement.getText(_columnIndexOfCategoryId),
      statement.getText(_columnIndexOfRecurrence),
      statement.getLong(_columnIndexOfArchived).toInt() != 0,
      if (statement.isNull(_columnIndexOfTemplateId)) null else statement.getText(_columnIndexOfTemplateId),
      if (statement.isNull(_columnIndexOfReviewRating)) null else statement.getLong(_columnIndexOfReviewRating).toInt(),
      statement.getText(_columnIndexOfReviewNote),
      statement.getLong(_columnIndexOfCreatedAt),
      statement.getLong(_columnIndexOfUpdatedAt),
      statement.getText(_columnIndexOfUpdatedBy),
      if (statement.isNull(_columnIndexOfDeletedAt)) null else statement.getLong(_columnIndexOfDeletedAt),
      if (statement.isNull(_columnIndexOfLatitude)) null else statement.getDouble(_columnIndexOfLatitude),
      if (statement.isNull(_columnIndexOfLongitude)) null else statement.getDouble(_columnIndexOfLongitude),
      statement.getText(_columnIndexOfAddress),
    )
  }

  public companion object {
    /**
     * No type converters are needed: every field maps to a plain text, integer or real column.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
