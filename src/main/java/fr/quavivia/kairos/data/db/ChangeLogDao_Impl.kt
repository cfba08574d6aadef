/*
 * Implements the change-log DAO on top of a Room database. Writes go through a single upsert
 * adapter. Reads turn each row of `change_log` into a `ChangeLogEntity`, finding each column's
 * index by its name. `trim` deletes every row except the newest ones. `upsert` and `trim` run as
 * writes inside a transaction through `performSuspending`, and `getAll` runs read-only.
 * `observeRecent` wraps its query in a Flow that Room runs again whenever `change_log` is
 * invalidated. Each query prepares its own statement and closes it in a `finally` block, so no
 * statement is shared between calls.
 */
package fr.quavivia.kairos.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("ktlint:standard:max-line-length", "ktlint:standard:trailing-comma-on-call-site", "ktlint:standard:trailing-comma-on-declaration-site")
class ChangeLogDao_Impl(private val __db: RoomDatabase) : ChangeLogDao {
    /**
     * The INSERT skips a row whose `id` is already stored (OR IGNORE), so an existing row stays
     * unchanged and the UPDATE below never runs, as the DAO's insert-ignore declares.
     */
    private val __upsertAdapterOfChangeLogEntity: EntityUpsertAdapter<ChangeLogEntity> = EntityUpsertAdapter<ChangeLogEntity>(object : EntityInsertAdapter<ChangeLogEntity>() {
        protected override fun createQuery(): String = "INSERT OR IGNORE INTO `change_log` (`id`,`timestamp`,`deviceId`,`deviceName`,`entityType`,`entityId`,`action`,`label`) VALUES (?,?,?,?,?,?,?,?)"

        // Parameters 1 to 8 follow the column order of the INSERT. The non-null String fields are
        // bound as text and `timestamp` is bound as a long.
        protected override fun bind(statement: SQLiteStatement, entity: ChangeLogEntity) {
            statement.bindText(1, entity.id)
            statement.bindLong(2, entity.timestamp)
            statement.bindText(3, entity.deviceId)
            statement.bindText(4, entity.deviceName)
            statement.bindText(5, entity.entityType)
            statement.bindText(6, entity.entityId)
            statement.bindText(7, entity.action)
            statement.bindText(8, entity.label)
        }
    }, object : EntityDeleteOrUpdateAdapter<ChangeLogEntity>() {
        protected override fun createQuery(): String = "UPDATE `change_log` SET `id` = ?,`timestamp` = ?,`deviceId` = ?,`deviceName` = ?,`entityType` = ?,`entityId` = ?,`action` = ?,`label` = ? WHERE `id` = ?"

        protected override fun bind(statement: SQLiteStatement, entity: ChangeLogEntity) {
            statement.bindText(1, entity.id)
            statement.bindLong(2, entity.timestamp)
            statement.bindText(3, entity.deviceId)
            statement.bindText(4, entity.deviceName)
            statement.bindText(5, entity.entityType)
            statement.bindText(6, entity.entityId)
            statement.bindText(7, entity.action)
            statement.bindText(8, entity.label)
            // The ninth parameter fills the WHERE clause, so the UPDATE finds the row by the
            // entity's own `id`.
            statement.bindText(9, entity.id)
        }
    })

    /**
     * The whole list is written in one write transaction. If the list holds two items with the
     * same `id`, the first one is stored and the later ones are skipped by the OR IGNORE.
     */
    override suspend fun upsert(items: List<ChangeLogEntity>): Unit = performSuspending(__db, false, true) { _connection: SQLiteConnection ->
        __upsertAdapterOfChangeLogEntity.upsert(_connection, items)
    }

    override fun observeRecent(limit: Int): Flow<List<ChangeLogEntity>> {
        val _sql: String = "SELECT * FROM change_log ORDER BY timestamp DESC LIMIT ?"
        // The Flow runs the query once at the start and again after each change to `change_log`.
        // Each time it emits a freshly built list.
        return createFlow(__db, false, arrayOf("change_log")) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // This binds the only placeholder, the LIMIT value. For example, with 50 stored
                // rows and a limit of 20, the Flow emits the 20 rows with the largest timestamps.
                // When rows share a timestamp at the cut-off, which of them are kept is up to
                // SQLite.
                _stmt.bindLong(_argIndex, limit.toLong())
                // The column indices are looked up once per run, before any row is read. If a
                // column is missing from the result, the lookup throws instead of returning a
                // wrong index.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
                val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
                val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
                val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entityType")
                val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
                val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
                val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
                val _result: MutableList<ChangeLogEntity> = mutableListOf()
                // `step()` returns false once no rows are left, so an empty table gives an empty
                // list.
                while (_stmt.step()) {
                    val _item: ChangeLogEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpTimestamp: Long
                    _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
                    val _tmpDeviceId: String
                    _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
                    val _tmpDeviceName: String
                    _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
                    val _tmpEntityType: String
                    _tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
                    val _tmpEntityId: String
                    _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
                    val _tmpAction: String
                    _tmpAction = _stmt.getText(_columnIndexOfAction)
                    val _tmpLabel: String
                    _tmpLabel = _stmt.getText(_columnIndexOfLabel)
                    _item = ChangeLogEntity(_tmpId,_tmpTimestamp,_tmpDeviceId,_tmpDeviceName,_tmpEntityType,_tmpEntityId,_tmpAction,_tmpLabel)
                    _result.add(_item)
                }
                _result
            } finally {
                // Closing the statement in `finally` releases it even if reading a row throws.
                _stmt.close()
            }
        }
    }

    override suspend fun getAll(): List<ChangeLogEntity> {
        val _sql: String = "SELECT * FROM change_log"
        // This is a read-only query with no transaction. With no ORDER BY, rows come back in
        // whatever order SQLite returns them, not sorted by timestamp.
        return performSuspending(__db, true, false) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
                val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
                val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
                val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entityType")
                val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
                val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
                val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
                val _result: MutableList<ChangeLogEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: ChangeLogEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpTimestamp: Long
                    _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
                    val _tmpDeviceId: String
                    _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
                    val _tmpDeviceName: String
                    _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
                    val _tmpEntityType: String
                    _tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
                    val _tmpEntityId: String
                    _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
                    val _tmpAction: String
                    _tmpAction = _stmt.getText(_columnIndexOfAction)
                    val _tmpLabel: String
                    _tmpLabel = _stmt.getText(_columnIndexOfLabel)
                    _item = ChangeLogEntity(_tmpId,_tmpTimestamp,_tmpDeviceId,_tmpDeviceName,_tmpEntityType,_tmpEntityId,_tmpAction,_tmpLabel)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun trim(keep: Int) {
        // The subquery picks the ids of the `keep` newest rows, and the DELETE removes every other
        // row. For example, with 120 rows and keep = 100, the 20 oldest rows are deleted. With
        // keep = 0 the subquery is empty, so every row is deleted. A negative LIMIT means no limit
        // in SQLite, so nothing is deleted.
        val _sql: String = "DELETE FROM change_log WHERE id NOT IN (SELECT id FROM change_log ORDER BY timestamp DESC LIMIT ?)"
        return performSuspending(__db, false, true) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, keep.toLong())
                // A single `step()` runs the DELETE. Its result is not used.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public companion object {
        /**
         * No type converters are needed here, because every column maps to a String or a Long.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
