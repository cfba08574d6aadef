/*
 * Implements BudgetDao over a RoomDatabase for the budget_items table, where a row counts as
 * soft-deleted once its deletedAt is non-null. Writes go through one upsert adapter that tries an
 * insert and falls back to an update keyed on id. Reads look up column indexes by name and turn
 * each result row into a BudgetItemEntity. Deletions remove rows either by event id or by how long
 * ago they were soft-deleted. Write methods call performSuspending as read-write inside a
 * transaction, one-shot reads call it as read-only without one, and observeForEvent re-runs its
 * query as a Flow whenever budget_items changes.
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

@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION",
	"RemoveRedundantQualifierName", "UNUSED_VARIABLE")
/**
 * Every method goes through the same __db, so the Flow from observeForEvent is invalidated by
 * writes made through upsert and the delete methods here.
 */
public class BudgetDao_Impl(
	private val __db: RoomDatabase,
) : BudgetDao {
	/**
	 * Pairs an INSERT with an UPDATE on the same eight columns; the upsert adapter runs the insert
	 * first and runs the update for an entity only when the insert hits a unique-constraint
	 * conflict.
	 */
	private val __upsertAdapterOfBudgetItemEntity: EntityUpsertAdapter<BudgetItemEntity> =
			EntityUpsertAdapter<BudgetItemEntity>(
			object : EntityInsertAdapter<BudgetItemEntity>() {
				protected override fun createQuery(): String =
						"INSERT INTO `budget_items` (`id`,`eventId`,`label`,`amountCents`,`paid`,`updatedAt`,`updatedBy`,`deletedAt`) VALUES (?,?,?,?,?,?,?,?)"

				protected override fun bind(statement: SQLiteStatement, entity: BudgetItemEntity) {
					statement.bindText(1, entity.id)
					statement.bindText(2, entity.eventId)
					statement.bindText(3, entity.label)
					statement.bindLong(4, entity.amountCents)
					// SQLite has no boolean type, so paid is stored as 0 or 1 and read back as
					// non-zero meaning true.
					val _tmp: Int = if (entity.paid) 1 else 0
					statement.bindLong(5, _tmp.toLong())
					statement.bindLong(6, entity.updatedAt)
					statement.bindText(7, entity.updatedBy)
					// A null deletedAt is bound as SQL NULL, which is what observeForEvent filters
					// on to hide soft-deleted rows.
					val _tmpDeletedAt: Long? = entity.deletedAt
					if (_tmpDeletedAt == null) {
						statement.bindNull(8)
					} else {
						statement.bindLong(8, _tmpDeletedAt)
					}
				}
			},
			object : EntityDeleteOrUpdateAdapter<BudgetItemEntity>() {
				// The SET list rewrites id as well, but it is bound to the same value as the WHERE
				// clause, so the primary key of the matched row never changes.
				protected override fun createQuery(): String =
						"UPDATE `budget_items` SET `id` = ?,`eventId` = ?,`label` = ?,`amountCents` = ?,`paid` = ?,`updatedAt` = ?,`updatedBy` = ?,`deletedAt` = ? WHERE `id` = ?"

				protected override fun bind(statement: SQLiteStatement, entity: BudgetItemEntity) {
					statement.bindText(1, entity.id)
					statement.bindText(2, entity.eventId)
					statement.bindText(3, entity.label)
					statement.bindLong(4, entity.amountCents)
					val _tmp: Int = if (entity.paid) 1 else 0
					statement.bindLong(5, _tmp.toLong())
					statement.bindLong(6, entity.updatedAt)
					statement.bindText(7, entity.updatedBy)
					val _tmpDeletedAt: Long? = entity.deletedAt
					if (_tmpDeletedAt == null) {
						statement.bindNull(8)
					} else {
						statement.bindLong(8, _tmpDeletedAt)
					}
					// Parameter 9 is the WHERE id, bound after the eight SET values in placeholder
					// order.
					statement.bindText(9, entity.id)
				}
			},
		)

	/**
	 * All items are written inside one transaction, so an exception partway through leaves none of
	 * this call's rows written; an empty list runs no statement.
	 */
	public override suspend fun upsert(items: List<BudgetItemEntity>): Unit = performSuspending(__db, false, true) { _connection ->
		__upsertAdapterOfBudgetItemEntity.upsert(_connection, items)
	}

	/**
	 * Returns live, non-deleted items for one event, sorted by label; each invalidation of
	 * budget_items re-runs the whole query and emits a fresh list.
	 */
	public override fun observeForEvent(eventId: String): Flow<List<BudgetItemEntity>> {
		val _sql: String = "SELECT * FROM budget_items WHERE eventId = ? AND deletedAt IS NULL ORDER BY label"
		return createFlow(__db, false, arrayOf("budget_items")) { _connection ->
			val _stmt: SQLiteStatement = _connection.prepare(_sql)
			try {
				var _argIndex: Int = 1
				_stmt.bindText(_argIndex, eventId)
				// Indexes are resolved by name once per run, so the column order of SELECT * does
				// not matter, but a missing column throws before any row is read.
				val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
				val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
				val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
				val _columnIndexOfAmountCents: Int = getColumnIndexOrThrow(_stmt, "amountCents")
				val _columnIndexOfPaid: Int = getColumnIndexOrThrow(_stmt, "paid")
				val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
				val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
				val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
				val _result: MutableList<BudgetItemEntity> = mutableListOf()
				while (_stmt.step()) {
					val _item: BudgetItemEntity
					val _tmpId: String
					_tmpId = _stmt.getText(_columnIndexOfId)
					val _tmpEventId: String
					_tmpEventId = _stmt.getText(_columnIndexOfEventId)
					val _tmpLabel: String
					_tmpLabel = _stmt.getText(_columnIndexOfLabel)
					val _tmpAmountCents: Long
					_tmpAmountCents = _stmt.getLong(_columnIndexOfAmountCents)
					val _tmpPaid: Boolean
					val _tmp: Int
					// Any non-zero value maps to true, so a stored 2 would also read as paid.
					_tmp = _stmt.getLong(_columnIndexOfPaid).toInt()
					_tmpPaid = _tmp != 0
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
					_item = BudgetItemEntity(_tmpId,_tmpEventId,_tmpLabel,_tmpAmountCents,_tmpPaid,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt)
					_result.add(_item)
				}
				_result
			} finally {
				_stmt.close()
			}
		}
	}

	/**
	 * Looks up by id without the deletedAt filter, so a soft-deleted row is still returned.
	 */
	public override suspend fun get(id: String): BudgetItemEntity? {
		val _sql: String = "SELECT * FROM budget_items WHERE id = ?"
		return performSuspending(__db, true, false) { _connection ->
			val _stmt: SQLiteStatement = _connection.prepare(_sql)
			try {
				var _argIndex: Int = 1
				_stmt.bindText(_argIndex, id)
				val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
				val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
				val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
				val _columnIndexOfAmountCents: Int = getColumnIndexOrThrow(_stmt, "amountCents")
				val _columnIndexOfPaid: Int = getColumnIndexOrThrow(_stmt, "paid")
				val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
				val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
				val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
				val _result: BudgetItemEntity?
				if (_stmt.step()) {
					val _tmpId: String
					_tmpId = _stmt.getText(_columnIndexOfId)
					val _tmpEventId: String
					_tmpEventId = _stmt.getText(_columnIndexOfEventId)
					val _tmpLabel: String
					_tmpLabel = _stmt.getText(_columnIndexOfLabel)
					val _tmpAmountCents: Long
					_tmpAmountCents = _stmt.getLong(_columnIndexOfAmountCents)
					val _tmpPaid: Boolean
					val _tmp: Int
					_tmp = _stmt.getLong(_columnIndexOfPaid).toInt()
					_tmpPaid = _tmp != 0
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
					_result = BudgetItemEntity(_tmpId,_tmpEventId,_tmpLabel,_tmpAmountCents,_tmpPaid,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt)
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
	 * Returns every row, soft-deleted ones included, in no guaranteed order.
	 */
	public override suspend fun getAll(): List<BudgetItemEntity> {
		val _sql: String = "SELECT * FROM budget_items"
		return performSuspending(__db, true, false) { _connection ->
			val _stmt: SQLiteStatement = _connection.prepare(_sql)
			try {
				val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
				val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
				val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
				val _columnIndexOfAmountCents: Int = getColumnIndexOrThrow(_stmt, "amountCents")
				val _columnIndexOfPaid: Int = getColumnIndexOrThrow(_stmt, "paid")
				val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
				val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
				val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
				val _result: MutableList<BudgetItemEntity> = mutableListOf()
				while (_stmt.step()) {
					val _item: BudgetItemEntity
					val _tmpId: String
					_tmpId = _stmt.getText(_columnIndexOfId)
					val _tmpEventId: String
					_tmpEventId = _stmt.getText(_columnIndexOfEventId)
					val _tmpLabel: String
					_tmpLabel = _stmt.getText(_columnIndexOfLabel)
					val _tmpAmountCents: Long
					_tmpAmountCents = _stmt.getLong(_columnIndexOfAmountCents)
					val _tmpPaid: Boolean
					val _tmp: Int
					_tmp = _stmt.getLong(_columnIndexOfPaid).toInt()
					_tmpPaid = _tmp != 0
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
					_item = BudgetItemEntity(_tmpId,_tmpEventId,_tmpLabel,_tmpAmountCents,_tmpPaid,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt)
					_result.add(_item)
				}
				_result
			} finally {
				_stmt.close()
			}
		}
	}

	/**
	 * The IN list gets one placeholder per event id, for example three ids give "IN (?,?,?)" bound
	 * at positions 1 to 3; matching rows are removed outright regardless of deletedAt.
	 */
	public override suspend fun hardDeleteForEvents(eventIds: List<String>) {
		val _stringBuilder: StringBuilder = StringBuilder()
		_stringBuilder.append("DELETE FROM budget_items WHERE eventId IN (")
		val _inputSize: Int = eventIds.size
		appendPlaceholders(_stringBuilder, _inputSize)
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
				// A single step executes the DELETE, since it produces no result rows.
				_stmt.step()
			} finally {
				_stmt.close()
			}
		}
	}

	public override suspend fun purgeDeletedBefore(before: Long) {
		// Only soft-deleted rows qualify, and the comparison is strict: with before = 1000 a row
		// deleted at 999 is removed and one deleted at 1000 is kept.
		val _sql: String = "DELETE FROM budget_items WHERE deletedAt IS NOT NULL AND deletedAt < ?"
		return performSuspending(__db, false, true) { _connection ->
			val _stmt: SQLiteStatement = _connection.prepare(_sql)
			try {
				var _argIndex: Int = 1
				_stmt.bindLong(_argIndex, before)
				_stmt.step()
			} finally {
				_stmt.close()
			}
		}
	}

	public companion object {
		/**
		 * The list is empty because every column maps straight to TEXT or INTEGER through the
		 * inline conversions above, so no type converters are needed.
		 */
		public fun getRequiredConverters(): List<KClass<*>> = emptyList()
	}
}
