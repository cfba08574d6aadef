/*
 * Implements EquipmentDao on a RoomDatabase. Writing is a single INSERT OR REPLACE adapter, so
 * upsert replaces any row with the same id. Every read shares one row reader. Soft deletion is a
 * non-null deletedAt: the per-event reads and getAll leave those rows out, get by id still returns
 * them, and purgeDeletedBefore removes them for good. hardDeleteForEvents deletes every row of the
 * given events whatever their state. observeForEvent is a Flow that reruns on any change to the
 * equipment table.
 */
package fr.quavivia.kairos.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class EquipmentDao_Impl(
  __db: RoomDatabase,
) : EquipmentDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfEquipmentEntity: EntityInsertAdapter<EquipmentEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfEquipmentEntity = object : EntityInsertAdapter<EquipmentEntity>() {
      // OR REPLACE makes a plain insert work as an upsert: a row with the same id is replaced in
      // full.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `equipment` (`id`,`eventId`,`name`,`quantity`,`note`,`packed`,`sortOrder`,`updatedAt`,`updatedBy`,`deletedAt`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: EquipmentEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.eventId)
        statement.bindText(3, entity.name)
        // quantity and sortOrder are Ints, widened to long for SQLite.
        statement.bindLong(4, entity.quantity.toLong())
        statement.bindText(5, entity.note)
        // SQLite has no boolean type, so packed is stored as 1 or 0.
        val _tmp: Int = if (entity.packed) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        statement.bindLong(7, entity.sortOrder.toLong())
        statement.bindLong(8, entity.updatedAt)
        statement.bindText(9, entity.updatedBy)
        val _tmpDeletedAt: Long? = entity.deletedAt
        // A null deletedAt becomes SQL NULL, which marks live equipment.
        if (_tmpDeletedAt == null) statement.bindNull(10) else statement.bindLong(10, _tmpDeletedAt)
      }
    }
  }

  public override fun observeForEvent(eventId: String): Flow<List<EquipmentEntity>> {
    // Only live rows, sorted by name; the flow emits again after any write to equipment.
    val _sql: String = "select * from equipment where eventId = ? and deletedAt is null order by name"
    return createFlow(__db, false, arrayOf("equipment")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, eventId)
        __readList(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getForEvent(eventId: String): List<EquipmentEntity> {
    // Same filter as the flow but without ordering, so the row order is whatever SQLite returns.
    val _sql: String = "select * from equipment where eventId = ? and deletedAt is null"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, eventId)
        __readList(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun `get`(id: String): EquipmentEntity? {
    // No deletedAt filter here, so a soft-deleted item is still found by its id.
    val _sql: String = "select * from equipment where id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, id)
        __readList(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAll(): List<EquipmentEntity> {
    // Unlike get, this leaves soft-deleted rows out.
    val _sql: String = "select * from equipment where deletedAt is null"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        __readList(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Both flags mean a write inside one transaction, so a list is written either entirely or not at
   * all if a row fails.
   */
  public override suspend fun upsert(items: List<EquipmentEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfEquipmentEntity.insert(_connection, items)
  }

  public override suspend fun hardDeleteForEvents(eventIds: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("delete from equipment where eventId in (")
    // One placeholder per id: two ids give "in (?,?)", bound below at indexes 1 and 2.
    appendPlaceholders(_stringBuilder, eventIds.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in eventIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // One step runs the whole DELETE for every listed event.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun purgeDeletedBefore(before: Long) {
    val _sql: String = "delete from equipment where deletedAt is not null and deletedAt < ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Only soft-deleted rows older than before go; live rows are never purged here.
        _stmt.bindLong(1, before)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  // Reads every remaining row of the statement; a missing column throws at once.
  private fun __readList(_stmt: SQLiteStatement): List<EquipmentEntity> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
    val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfPacked: Int = getColumnIndexOrThrow(_stmt, "packed")
    val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
    val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
    val _result: MutableList<EquipmentEntity> = mutableListOf()
    // packed reads back true for any non-zero value, and a null deletedAt column gives null rather
    // than 0.
    while (_stmt.step()) {
      _result.add(EquipmentEntity(
        _stmt.getText(_columnIndexOfId),
        _stmt.getText(_columnIndexOfEventId),
        _stmt.getText(_columnIndexOfName),
        _stmt.getLong(_columnIndexOfQuantity).toInt(),
        _stmt.getText(_columnIndexOfNote),
        _stmt.getLong(_columnIndexOfPacked).toInt() != 0,
        _stmt.getLong(_columnIndexOfSortOrder).toInt(),
        _stmt.getLong(_columnIndexOfUpdatedAt),
        _stmt.getText(_columnIndexOfUpdatedBy),
        if (_stmt.isNull(_columnIndexOfDeletedAt)) null else _stmt.getLong(_columnIndexOfDeletedAt),
      ))
    }
    return _result
  }

  public companion object {
    /**
     * No type converters are needed, since every column maps to text or long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
