/*
 * Implements CategoryDao on a RoomDatabase. One upsert adapter writes categories by trying an
 * INSERT first and falling back to an UPDATE on a key conflict, and both statements share one
 * binder. The reads share one row reader; observeActive is a Flow that reruns on every change to
 * the categories table. Soft deletion is a non-null deletedAt: the live list hides those rows,
 * get, getAll and count still see them, and purgeDeletedBefore removes them for good.
 */
package fr.quavivia.kairos.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class CategoryDao_Impl(
  __db: RoomDatabase,
) : CategoryDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfCategoryEntity: EntityUpsertAdapter<CategoryEntity>
  init {
    this.__db = __db
    // The adapter tries the INSERT first; when that hits a key conflict, it runs the UPDATE for
    // the same entity.
    this.__upsertAdapterOfCategoryEntity = EntityUpsertAdapter<CategoryEntity>(object : EntityInsertAdapter<CategoryEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `categories` (`id`,`name`,`color`,`sortOrder`,`updatedAt`,`updatedBy`,`deletedAt`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CategoryEntity) {
        __bindCategoryEntity(statement, entity)
      }
    }, object : EntityDeleteOrUpdateAdapter<CategoryEntity>() {
      // Every column is rewritten, including id; the WHERE id is the ninth-free eighth parameter,
      // bound after the shared seven.
      protected override fun createQuery(): String = "UPDATE `categories` SET `id` = ?,`name` = ?,`color` = ?,`sortOrder` = ?,`updatedAt` = ?,`updatedBy` = ?,`deletedAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CategoryEntity) {
        __bindCategoryEntity(statement, entity)
        // Index 8 is the WHERE clause; indexes 1 to 7 are already set by the shared binder.
        statement.bindText(8, entity.id)
      }
    })
  }

  /**
   * The INSERT and the UPDATE list the columns in the same order, which is why one binder fits
   * both.
   */
  private fun __bindCategoryEntity(statement: SQLiteStatement, entity: CategoryEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.name)
    statement.bindLong(3, entity.color)
    // sortOrder is an Int and is widened to long for SQLite.
    statement.bindLong(4, entity.sortOrder.toLong())
    statement.bindLong(5, entity.updatedAt)
    statement.bindText(6, entity.updatedBy)
    val _tmpDeletedAt: Long? = entity.deletedAt
    // A null deletedAt becomes SQL NULL, which marks a live category.
    if (_tmpDeletedAt == null) statement.bindNull(7) else statement.bindLong(7, _tmpDeletedAt)
  }

  public override suspend fun upsert(items: List<CategoryEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfCategoryEntity.upsert(_connection, items)
  }

  public override fun observeActive(): Flow<List<CategoryEntity>> {
    val _sql: String = "SELECT * FROM categories WHERE deletedAt IS NULL ORDER BY sortOrder"
    // The flow reruns whenever categories changes, so soft-deleting a row drops it from the next
    // emission.
    return createFlow(__db, false, arrayOf("categories")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        __readList(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun `get`(id: String): CategoryEntity? {
    val _sql: String = "SELECT * FROM categories WHERE id = ?"
    // Reads run read-only and outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, id)
        // The shared list reader is reused; with no matching row, firstOrNull gives null.
        __readList(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAll(): List<CategoryEntity> {
    val _sql: String = "SELECT * FROM categories"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        __readList(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun count(): Int {
    // COUNT(*) counts all rows, soft-deleted ones included.
    val _sql: String = "SELECT COUNT(*) FROM categories"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // COUNT always yields one row; the 0 covers a step that returns false.
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun purgeDeletedBefore(before: Long) {
    val _sql: String = "DELETE FROM categories WHERE deletedAt IS NOT NULL AND deletedAt < ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Rows are removed only when their deletedAt is strictly before this value.
        _stmt.bindLong(1, before)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Shared by every select here; each one uses SELECT *, so the lookup by name finds all seven
   * columns.
   */
  private fun __readList(_stmt: SQLiteStatement): List<CategoryEntity> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
    val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
    val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
    val _result: MutableList<CategoryEntity> = mutableListOf()
    // A null deletedAt reads back as null rather than 0, which keeps live and deleted rows apart.
    while (_stmt.step()) {
      _result.add(CategoryEntity(
        _stmt.getText(_columnIndexOfId),
        _stmt.getText(_columnIndexOfName),
        _stmt.getLong(_columnIndexOfColor),
        _stmt.getLong(_columnIndexOfSortOrder).toInt(),
        _stmt.getLong(_columnIndexOfUpdatedAt),
        _stmt.getText(_columnIndexOfUpdatedBy),
        if (_stmt.isNull(_columnIndexOfDeletedAt)) null else _stmt.getLong(_columnIndexOfDeletedAt),
      ))
    }
    return _result
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
