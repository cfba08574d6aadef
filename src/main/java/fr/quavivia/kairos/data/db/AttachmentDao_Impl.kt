/*
 * Implements AttachmentDao with SQL statements run on the given RoomDatabase. Inserts go through
 * one prepared adapter. The per-event list is a Flow whose query runs again whenever the
 * attachments table changes. Deletes run as suspending writes in a transaction. Every statement is
 * prepared from a connection, bound with 1-based parameters and closed in a finally block, even
 * when stepping throws.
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
public class AttachmentDao_Impl(
  __db: RoomDatabase,
) : AttachmentDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfAttachmentEntity: EntityInsertAdapter<AttachmentEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfAttachmentEntity = object : EntityInsertAdapter<AttachmentEntity>() {
      // OR ABORT: inserting an id that already exists fails with a constraint error instead of
      // replacing the row.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `attachments` (`id`,`eventId`,`name`,`uri`,`mimeType`,`addedAt`) VALUES (?,?,?,?,?,?)"

      // The bind indexes must follow the column order in the INSERT, 1 to 6.
      protected override fun bind(statement: SQLiteStatement, entity: AttachmentEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.eventId)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.uri)
        statement.bindText(5, entity.mimeType)
        statement.bindLong(6, entity.addedAt)
      }
    }
  }

  public override fun observeForEvent(eventId: String): Flow<List<AttachmentEntity>> {
    val _sql: String = "SELECT * FROM attachments WHERE eventId = ? ORDER BY addedAt"
    // The false means the query does not run in a transaction; naming "attachments" makes the flow
    // emit again after any change to that table.
    return createFlow(__db, false, arrayOf("attachments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, eventId)
        // Column indexes are looked up by name once, before stepping; a missing column throws at
        // once.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfUri: Int = getColumnIndexOrThrow(_stmt, "uri")
        val _columnIndexOfMimeType: Int = getColumnIndexOrThrow(_stmt, "mimeType")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _result: MutableList<AttachmentEntity> = mutableListOf()
        // One step per row; an event without attachments yields an empty list, not null.
        while (_stmt.step()) {
          _result.add(AttachmentEntity(
            _stmt.getText(_columnIndexOfId),
            _stmt.getText(_columnIndexOfEventId),
            _stmt.getText(_columnIndexOfName),
            _stmt.getText(_columnIndexOfUri),
            _stmt.getText(_columnIndexOfMimeType),
            _stmt.getLong(_columnIndexOfAddedAt),
          ))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The arguments mean not read-only and inside a transaction, as for each write here.
   */
  public override suspend fun insert(item: AttachmentEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAttachmentEntity.insert(_connection, item)
  }

  public override suspend fun delete(id: String) {
    val _sql: String = "DELETE FROM attachments WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, id)
        // One step runs the DELETE; an unknown id deletes nothing and raises no error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteForEvents(eventIds: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM attachments WHERE eventId IN (")
    // One placeholder per id: three ids give "IN (?,?,?)", bound below at indexes 1 to 3.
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
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed, since every column is bound as text or long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
