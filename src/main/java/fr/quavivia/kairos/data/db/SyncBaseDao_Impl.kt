/*
 * Implements SyncBaseDao over a RoomDatabase, where each row is identified by the pair of
 * entityType and entityId. Upsert hands the whole list to one adapter inside a single write
 * transaction; for each item the adapter tries an INSERT and falls back to an UPDATE when that
 * pair already exists. getAll prepares a statement, resolves column indexes by name, maps every
 * row into a SyncBaseEntity and closes the statement in a finally block.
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
public class SyncBaseDao_Impl(
  __db: RoomDatabase,
) : SyncBaseDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and shared by every batch upsert.
   */
  private val __upsertAdapterOfSyncBaseEntity: EntityUpsertAdapter<SyncBaseEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfSyncBaseEntity = EntityUpsertAdapter<SyncBaseEntity>(object : EntityInsertAdapter<SyncBaseEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `sync_base` (`entityType`,`entityId`,`baseUpdatedAt`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SyncBaseEntity) {
        statement.bindText(1, entity.entityType)
        statement.bindText(2, entity.entityId)
        // baseUpdatedAt is a non-null Long, so unlike the nullable columns elsewhere it needs no
        // NULL branch.
        statement.bindLong(3, entity.baseUpdatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<SyncBaseEntity>() {
      // The WHERE clause matches on both key columns, so two rows with the same entityId but
      // different entityType remain separate.
      protected override fun createQuery(): String = "UPDATE `sync_base` SET `entityType` = ?,`entityId` = ?,`baseUpdatedAt` = ? WHERE `entityType` = ? AND `entityId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SyncBaseEntity) {
        statement.bindText(1, entity.entityType)
        statement.bindText(2, entity.entityId)
        statement.bindLong(3, entity.baseUpdatedAt)
        // Indexes 4 and 5 rebind the key pair for the WHERE clause; because they equal 1 and 2,
        // the key is never altered.
        statement.bindText(4, entity.entityType)
        statement.bindText(5, entity.entityId)
      }
    })
  }

  /**
   * An empty list writes nothing; a non-empty list is written entirely within the same
   * transaction.
   */
  public override suspend fun upsert(items: List<SyncBaseEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfSyncBaseEntity.upsert(_connection, items)
  }

  public override suspend fun getAll(): List<SyncBaseEntity> {
    val _sql: String = "SELECT * FROM sync_base"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entityType")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
        // A missing column throws here, before any row is mapped.
        val _columnIndexOfBaseUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "baseUpdatedAt")
        val _result: MutableList<SyncBaseEntity> = mutableListOf()
        // Each step advances one row until the result set is exhausted; an empty table returns an
        // empty list.
        while (_stmt.step()) {
          val _item: SyncBaseEntity
          val _tmpEntityType: String
          _tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
          val _tmpEntityId: String
          _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
          val _tmpBaseUpdatedAt: Long
          _tmpBaseUpdatedAt = _stmt.getLong(_columnIndexOfBaseUpdatedAt)
          _item = SyncBaseEntity(_tmpEntityType, _tmpEntityId, _tmpBaseUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed, because each column maps directly to String or Long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
