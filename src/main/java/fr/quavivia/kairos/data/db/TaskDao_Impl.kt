/*
 * Reads and writes rows of the SQLite `tasks` table as TaskEntity values through a RoomDatabase.
 * Writes go through a single upsert adapter built in init, whose insert and update statements bind
 * the thirteen columns in one fixed order. The one-shot reads run inside performSuspending, while
 * the observe methods wrap the same kind of query in createFlow so it runs again whenever one of
 * the listed tables changes. Every query that builds TaskEntity values takes the same path:
 * prepare, bind any parameters from index 1, look up each column index by name, step through the
 * rows converting integers and NULLs back to Kotlin types, and close the statement in finally. A
 * non-null deletedAt marks a task as deleted: the active queries skip such rows, observeDeleted
 * lists them, and purgeDeletedBefore and hardDeleteForEvents remove rows for good.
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

/**
 * Implements TaskDao against the database passed to the constructor, holding that database and one
 * upsert adapter, both set once in init and never reassigned.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class TaskDao_Impl(
  __db: RoomDatabase,
) : TaskDao {
  /**
   * Database handle passed to every performSuspending and createFlow call, so all reads, writes
   * and change notifications for this DAO go through it.
   */
  private val __db: RoomDatabase

  /**
   * Pairs an insert adapter with an update adapter; the library's upsert tries the insert and,
   * when it fails on a uniqueness conflict, runs the update for that entity instead.
   */
  private val __upsertAdapterOfTaskEntity: EntityUpsertAdapter<TaskEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfTaskEntity = EntityUpsertAdapter<TaskEntity>(object :
        EntityInsertAdapter<TaskEntity>() {
      // Lists the thirteen columns in the order the bind method below fills them; adding or
      // reordering a column means changing this list, the placeholder count and every bind
      // position together.
      protected override fun createQuery(): String =
          "INSERT INTO `tasks` (`id`,`eventId`,`milestoneId`,`parentTaskId`,`title`,`note`,`priority`,`done`,`doneAt`,`sortOrder`,`updatedAt`,`updatedBy`,`deletedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Fills placeholders 1 to 13 from one entity; parentTaskId, doneAt and deletedAt are
      // nullable, so each is checked and bound as SQL NULL when absent rather than as a value.
      protected override fun bind(statement: SQLiteStatement, entity: TaskEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.eventId)
        statement.bindText(3, entity.milestoneId)
        val _tmpParentTaskId: String? = entity.parentTaskId
        if (_tmpParentTaskId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpParentTaskId)
        }
        statement.bindText(5, entity.title)
        statement.bindText(6, entity.note)
        // Int priority is widened to Long because SQLite integers are bound through bindLong;
        // reading it back narrows with toInt.
        statement.bindLong(7, entity.priority.toLong())
        // The done flag is stored as an integer, e.g. true becomes 1 and false becomes 0; the read
        // paths turn any nonzero value back into true.
        val _tmp: Int = if (entity.done) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmpDoneAt: Long? = entity.doneAt
        if (_tmpDoneAt == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpDoneAt)
        }
        // sortOrder is widened to Long for binding, like priority.
        statement.bindLong(10, entity.sortOrder.toLong())
        statement.bindLong(11, entity.updatedAt)
        statement.bindText(12, entity.updatedBy)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpDeletedAt)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<TaskEntity>() {
      // Overwrites all thirteen columns of the row whose id matches the fourteenth placeholder, so
      // an update replaces the whole stored task, not just the changed fields.
      protected override fun createQuery(): String =
          "UPDATE `tasks` SET `id` = ?,`eventId` = ?,`milestoneId` = ?,`parentTaskId` = ?,`title` = ?,`note` = ?,`priority` = ?,`done` = ?,`doneAt` = ?,`sortOrder` = ?,`updatedAt` = ?,`updatedBy` = ?,`deletedAt` = ? WHERE `id` = ?"

      // Binds the same thirteen positions as the insert adapter, then the row key for the WHERE
      // clause; the two bind methods must stay in step with their column lists.
      protected override fun bind(statement: SQLiteStatement, entity: TaskEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.eventId)
        statement.bindText(3, entity.milestoneId)
        val _tmpParentTaskId: String? = entity.parentTaskId
        if (_tmpParentTaskId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpParentTaskId)
        }
        statement.bindText(5, entity.title)
        statement.bindText(6, entity.note)
        statement.bindLong(7, entity.priority.toLong())
        val _tmp: Int = if (entity.done) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmpDoneAt: Long? = entity.doneAt
        if (_tmpDoneAt == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpDoneAt)
        }
        statement.bindLong(10, entity.sortOrder.toLong())
        statement.bindLong(11, entity.updatedAt)
        statement.bindText(12, entity.updatedBy)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpDeletedAt)
        }
        // Binds the entity's own id as the WHERE key, so the row is matched by the same id that
        // position 1 writes back and the key stays unchanged.
        statement.bindText(14, entity.id)
      }
    })
  }

  /**
   * Runs as a write inside one transaction (read-only false, transaction true), so all items in
   * the list are applied together and a failure partway leaves none of them written.
   */
  public override suspend fun upsert(items: List<TaskEntity>): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfTaskEntity.upsert(_connection, items)
  }

  /**
   * Emits the event's live tasks, sorted by sortOrder with title breaking ties, e.g. two tasks at
   * sortOrder 2 come out in title order; a new list is produced each time the tasks table changes.
   */
  public override fun observeForEvent(eventId: String): Flow<List<TaskEntity>> {
    val _sql: String =
        "SELECT * FROM tasks WHERE eventId = ? AND deletedAt IS NULL ORDER BY sortOrder, title"
    // Only the tasks table is watched here, so changes to other tables do not cause a new emission
    // of this flow.
    return createFlow(__db, false, arrayOf("tasks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite parameter indexes start at 1, so the single eventId placeholder is bound at index
        // 1.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, eventId)
        // Column positions are looked up by name once per run, before the loop;
        // getColumnIndexOrThrow throws if the result set lacks a named column, which keeps a
        // schema mismatch from reading the wrong column silently.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfMilestoneId: Int = getColumnIndexOrThrow(_stmt, "milestoneId")
        val _columnIndexOfParentTaskId: Int = getColumnIndexOrThrow(_stmt, "parentTaskId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfDone: Int = getColumnIndexOrThrow(_stmt, "done")
        val _columnIndexOfDoneAt: Int = getColumnIndexOrThrow(_stmt, "doneAt")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        // Starts empty, so an event with no live tasks yields an empty list rather than null.
        val _result: MutableList<TaskEntity> = mutableListOf()
        // step advances to the next row and returns false after the last one, ending the loop.
        while (_stmt.step()) {
          val _item: TaskEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpMilestoneId: String
          _tmpMilestoneId = _stmt.getText(_columnIndexOfMilestoneId)
          // Nullable columns are tested with isNull first so a SQL NULL becomes Kotlin null
          // instead of being read as text.
          val _tmpParentTaskId: String?
          if (_stmt.isNull(_columnIndexOfParentTaskId)) {
            _tmpParentTaskId = null
          } else {
            _tmpParentTaskId = _stmt.getText(_columnIndexOfParentTaskId)
          }
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpPriority: Int
          // The stored Long is narrowed to Int; values outside the Int range would wrap, so
          // priority is expected to fit in an Int.
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpDone: Boolean
          val _tmp: Int
          // Reads the stored integer and treats any nonzero value as done, e.g. 1 gives true and 0
          // gives false.
          _tmp = _stmt.getLong(_columnIndexOfDone).toInt()
          _tmpDone = _tmp != 0
          val _tmpDoneAt: Long?
          if (_stmt.isNull(_columnIndexOfDoneAt)) {
            _tmpDoneAt = null
          } else {
            _tmpDoneAt = _stmt.getLong(_columnIndexOfDoneAt)
          }
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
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
          // Arguments are positional, so their order must match the TaskEntity constructor
          // exactly; swapping two same-typed fields would not be caught at compile time.
          _item = TaskEntity(_tmpId,_tmpEventId,_tmpMilestoneId,_tmpParentTaskId,_tmpTitle,_tmpNote,_tmpPriority,_tmpDone,_tmpDoneAt,_tmpSortOrder,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot form of observeForEvent with the same filter and ordering; it runs as a read-only
   * call without a transaction and returns a single list.
   */
  public override suspend fun getForEvent(eventId: String): List<TaskEntity> {
    val _sql: String =
        "SELECT * FROM tasks WHERE eventId = ? AND deletedAt IS NULL ORDER BY sortOrder, title"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, eventId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfMilestoneId: Int = getColumnIndexOrThrow(_stmt, "milestoneId")
        val _columnIndexOfParentTaskId: Int = getColumnIndexOrThrow(_stmt, "parentTaskId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfDone: Int = getColumnIndexOrThrow(_stmt, "done")
        val _columnIndexOfDoneAt: Int = getColumnIndexOrThrow(_stmt, "doneAt")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<TaskEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TaskEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpMilestoneId: String
          _tmpMilestoneId = _stmt.getText(_columnIndexOfMilestoneId)
          val _tmpParentTaskId: String?
          if (_stmt.isNull(_columnIndexOfParentTaskId)) {
            _tmpParentTaskId = null
          } else {
            _tmpParentTaskId = _stmt.getText(_columnIndexOfParentTaskId)
          }
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpDone: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDone).toInt()
          _tmpDone = _tmp != 0
          val _tmpDoneAt: Long?
          if (_stmt.isNull(_columnIndexOfDoneAt)) {
            _tmpDoneAt = null
          } else {
            _tmpDoneAt = _stmt.getLong(_columnIndexOfDoneAt)
          }
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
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
          _item = TaskEntity(_tmpId,_tmpEventId,_tmpMilestoneId,_tmpParentTaskId,_tmpTitle,_tmpNote,_tmpPriority,_tmpDone,_tmpDoneAt,_tmpSortOrder,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same shape as getForEvent but keyed on milestoneId; it checks only the task's own deletedAt,
   * not the state of its event.
   */
  public override suspend fun getForMilestone(milestoneId: String): List<TaskEntity> {
    val _sql: String =
        "SELECT * FROM tasks WHERE milestoneId = ? AND deletedAt IS NULL ORDER BY sortOrder, title"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The milestone id fills the only placeholder, at index 1.
        _stmt.bindText(_argIndex, milestoneId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfMilestoneId: Int = getColumnIndexOrThrow(_stmt, "milestoneId")
        val _columnIndexOfParentTaskId: Int = getColumnIndexOrThrow(_stmt, "parentTaskId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfDone: Int = getColumnIndexOrThrow(_stmt, "done")
        val _columnIndexOfDoneAt: Int = getColumnIndexOrThrow(_stmt, "doneAt")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<TaskEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TaskEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpMilestoneId: String
          _tmpMilestoneId = _stmt.getText(_columnIndexOfMilestoneId)
          val _tmpParentTaskId: String?
          if (_stmt.isNull(_columnIndexOfParentTaskId)) {
            _tmpParentTaskId = null
          } else {
            _tmpParentTaskId = _stmt.getText(_columnIndexOfParentTaskId)
          }
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpDone: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDone).toInt()
          _tmpDone = _tmp != 0
          val _tmpDoneAt: Long?
          if (_stmt.isNull(_columnIndexOfDoneAt)) {
            _tmpDoneAt = null
          } else {
            _tmpDoneAt = _stmt.getLong(_columnIndexOfDoneAt)
          }
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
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
          _item = TaskEntity(_tmpId,_tmpEventId,_tmpMilestoneId,_tmpParentTaskId,_tmpTitle,_tmpNote,_tmpPriority,_tmpDone,_tmpDoneAt,_tmpSortOrder,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits live tasks whose event exists, is not deleted and has archived equal to 0; the inner
   * join drops tasks whose eventId has no matching event row, and with no ORDER BY the row order
   * is whatever SQLite returns.
   */
  public override fun observeAllActive(): Flow<List<TaskEntity>> {
    val _sql: String =
        "SELECT t.* FROM tasks t JOIN events e ON e.id = t.eventId WHERE t.deletedAt IS NULL AND e.deletedAt IS NULL AND e.archived = 0"
    // Both tasks and events are watched, so deleting or archiving an event emits a new list even
    // though no task row changed.
    return createFlow(__db, false, arrayOf("tasks", "events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The result comes from t.*, so columns carry their unprefixed names and the lookups by
        // name work as in the single-table queries.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfMilestoneId: Int = getColumnIndexOrThrow(_stmt, "milestoneId")
        val _columnIndexOfParentTaskId: Int = getColumnIndexOrThrow(_stmt, "parentTaskId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfDone: Int = getColumnIndexOrThrow(_stmt, "done")
        val _columnIndexOfDoneAt: Int = getColumnIndexOrThrow(_stmt, "doneAt")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<TaskEntity> = mutableListOf()
        // No parameters are bound before stepping because this query has no placeholders.
        while (_stmt.step()) {
          val _item: TaskEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpMilestoneId: String
          _tmpMilestoneId = _stmt.getText(_columnIndexOfMilestoneId)
          val _tmpParentTaskId: String?
          if (_stmt.isNull(_columnIndexOfParentTaskId)) {
            _tmpParentTaskId = null
          } else {
            _tmpParentTaskId = _stmt.getText(_columnIndexOfParentTaskId)
          }
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpDone: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDone).toInt()
          _tmpDone = _tmp != 0
          val _tmpDoneAt: Long?
          if (_stmt.isNull(_columnIndexOfDoneAt)) {
            _tmpDoneAt = null
          } else {
            _tmpDoneAt = _stmt.getLong(_columnIndexOfDoneAt)
          }
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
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
          _item = TaskEntity(_tmpId,_tmpEventId,_tmpMilestoneId,_tmpParentTaskId,_tmpTitle,_tmpNote,_tmpPriority,_tmpDone,_tmpDoneAt,_tmpSortOrder,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot form of observeAllActive with the same join and filters, run as a read-only call
   * without a transaction.
   */
  public override suspend fun getAllActive(): List<TaskEntity> {
    val _sql: String =
        "SELECT t.* FROM tasks t JOIN events e ON e.id = t.eventId WHERE t.deletedAt IS NULL AND e.deletedAt IS NULL AND e.archived = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfMilestoneId: Int = getColumnIndexOrThrow(_stmt, "milestoneId")
        val _columnIndexOfParentTaskId: Int = getColumnIndexOrThrow(_stmt, "parentTaskId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfDone: Int = getColumnIndexOrThrow(_stmt, "done")
        val _columnIndexOfDoneAt: Int = getColumnIndexOrThrow(_stmt, "doneAt")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<TaskEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TaskEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpMilestoneId: String
          _tmpMilestoneId = _stmt.getText(_columnIndexOfMilestoneId)
          val _tmpParentTaskId: String?
          if (_stmt.isNull(_columnIndexOfParentTaskId)) {
            _tmpParentTaskId = null
          } else {
            _tmpParentTaskId = _stmt.getText(_columnIndexOfParentTaskId)
          }
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpDone: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDone).toInt()
          _tmpDone = _tmp != 0
          val _tmpDoneAt: Long?
          if (_stmt.isNull(_columnIndexOfDoneAt)) {
            _tmpDoneAt = null
          } else {
            _tmpDoneAt = _stmt.getLong(_columnIndexOfDoneAt)
          }
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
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
          _item = TaskEntity(_tmpId,_tmpEventId,_tmpMilestoneId,_tmpParentTaskId,_tmpTitle,_tmpNote,_tmpPriority,_tmpDone,_tmpDoneAt,_tmpSortOrder,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits soft-deleted tasks whose event is itself not deleted, most recently deleted first;
   * unlike the active queries it does not check archived, so tasks of archived events are
   * included.
   */
  public override fun observeDeleted(): Flow<List<TaskEntity>> {
    val _sql: String =
        "SELECT t.* FROM tasks t JOIN events e ON e.id = t.eventId WHERE t.deletedAt IS NOT NULL AND e.deletedAt IS NULL ORDER BY t.deletedAt DESC"
    // Watches both tables, so restoring or deleting an event changes which deleted tasks appear.
    return createFlow(__db, false, arrayOf("tasks", "events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfMilestoneId: Int = getColumnIndexOrThrow(_stmt, "milestoneId")
        val _columnIndexOfParentTaskId: Int = getColumnIndexOrThrow(_stmt, "parentTaskId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfDone: Int = getColumnIndexOrThrow(_stmt, "done")
        val _columnIndexOfDoneAt: Int = getColumnIndexOrThrow(_stmt, "doneAt")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<TaskEntity> = mutableListOf()
        // Every row here has a non-null deletedAt because of the WHERE clause, but the null check
        // below still runs since the mapping is shared with the other queries.
        while (_stmt.step()) {
          val _item: TaskEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpMilestoneId: String
          _tmpMilestoneId = _stmt.getText(_columnIndexOfMilestoneId)
          val _tmpParentTaskId: String?
          if (_stmt.isNull(_columnIndexOfParentTaskId)) {
            _tmpParentTaskId = null
          } else {
            _tmpParentTaskId = _stmt.getText(_columnIndexOfParentTaskId)
          }
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpDone: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDone).toInt()
          _tmpDone = _tmp != 0
          val _tmpDoneAt: Long?
          if (_stmt.isNull(_columnIndexOfDoneAt)) {
            _tmpDoneAt = null
          } else {
            _tmpDoneAt = _stmt.getLong(_columnIndexOfDoneAt)
          }
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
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
          _item = TaskEntity(_tmpId,_tmpEventId,_tmpMilestoneId,_tmpParentTaskId,_tmpTitle,_tmpNote,_tmpPriority,_tmpDone,_tmpDoneAt,_tmpSortOrder,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one task by id with no deletedAt filter, so soft-deleted tasks are returned too; the
   * result is null when no row matches.
   */
  public override suspend fun `get`(id: String): TaskEntity? {
    val _sql: String = "SELECT * FROM tasks WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfMilestoneId: Int = getColumnIndexOrThrow(_stmt, "milestoneId")
        val _columnIndexOfParentTaskId: Int = getColumnIndexOrThrow(_stmt, "parentTaskId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfDone: Int = getColumnIndexOrThrow(_stmt, "done")
        val _columnIndexOfDoneAt: Int = getColumnIndexOrThrow(_stmt, "doneAt")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        // Only the first row is read; step returning false means no match and yields null.
        val _result: TaskEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpMilestoneId: String
          _tmpMilestoneId = _stmt.getText(_columnIndexOfMilestoneId)
          val _tmpParentTaskId: String?
          if (_stmt.isNull(_columnIndexOfParentTaskId)) {
            _tmpParentTaskId = null
          } else {
            _tmpParentTaskId = _stmt.getText(_columnIndexOfParentTaskId)
          }
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpDone: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDone).toInt()
          _tmpDone = _tmp != 0
          val _tmpDoneAt: Long?
          if (_stmt.isNull(_columnIndexOfDoneAt)) {
            _tmpDoneAt = null
          } else {
            _tmpDoneAt = _stmt.getLong(_columnIndexOfDoneAt)
          }
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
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
          _result =
              TaskEntity(_tmpId,_tmpEventId,_tmpMilestoneId,_tmpParentTaskId,_tmpTitle,_tmpNote,_tmpPriority,_tmpDone,_tmpDoneAt,_tmpSortOrder,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt)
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
   * Returns every stored task, including soft-deleted ones and those of archived or deleted
   * events, in no defined order.
   */
  public override suspend fun getAll(): List<TaskEntity> {
    val _sql: String = "SELECT * FROM tasks"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfMilestoneId: Int = getColumnIndexOrThrow(_stmt, "milestoneId")
        val _columnIndexOfParentTaskId: Int = getColumnIndexOrThrow(_stmt, "parentTaskId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfDone: Int = getColumnIndexOrThrow(_stmt, "done")
        val _columnIndexOfDoneAt: Int = getColumnIndexOrThrow(_stmt, "doneAt")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfUpdatedBy: Int = getColumnIndexOrThrow(_stmt, "updatedBy")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<TaskEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TaskEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpMilestoneId: String
          _tmpMilestoneId = _stmt.getText(_columnIndexOfMilestoneId)
          val _tmpParentTaskId: String?
          if (_stmt.isNull(_columnIndexOfParentTaskId)) {
            _tmpParentTaskId = null
          } else {
            _tmpParentTaskId = _stmt.getText(_columnIndexOfParentTaskId)
          }
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpDone: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDone).toInt()
          _tmpDone = _tmp != 0
          val _tmpDoneAt: Long?
          if (_stmt.isNull(_columnIndexOfDoneAt)) {
            _tmpDoneAt = null
          } else {
            _tmpDoneAt = _stmt.getLong(_columnIndexOfDoneAt)
          }
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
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
          _item = TaskEntity(_tmpId,_tmpEventId,_tmpMilestoneId,_tmpParentTaskId,_tmpTitle,_tmpNote,_tmpPriority,_tmpDone,_tmpDoneAt,_tmpSortOrder,_tmpUpdatedAt,_tmpUpdatedBy,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the latest updatedAt across all task rows, including soft-deleted ones, and re-emits
   * whenever the tasks table changes.
   */
  public override fun observeLastActivity(): Flow<Long?> {
    val _sql: String = "SELECT MAX(updatedAt) FROM tasks"
    return createFlow(__db, false, arrayOf("tasks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // An aggregate without GROUP BY always yields one row, so on an empty table step succeeds
        // and column 0 is NULL, which gives null here.
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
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
   * Emits the latest activity time across five tables; each inner MAX gives one row, NULL when its
   * table or filtered rows are empty, and the outer MAX skips NULLs, e.g. tasks 100, equipment
   * NULL, attachments 250 gives 250; it is null only when all five are NULL.
   */
  public override fun observeLastAppActivity(): Flow<Long?> {
    val _sql: String =
        "SELECT MAX(t) FROM (SELECT MAX(updatedAt) AS t FROM tasks UNION ALL SELECT MAX(updatedAt) AS t FROM equipment UNION ALL SELECT MAX(updatedAt) AS t FROM budget_items UNION ALL SELECT MAX(addedAt) AS t FROM attachments UNION ALL SELECT MAX(timestamp) AS t FROM change_log WHERE action != 'purge')"
    // All five tables in the union are watched, so a change to any of them re-runs the query.
    return createFlow(__db, false, arrayOf("tasks", "equipment", "budget_items", "attachments",
        "change_log")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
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
   * Permanently removes every task, deleted or not, belonging to any of the given event ids, in
   * one write transaction.
   */
  public override suspend fun hardDeleteForEvents(eventIds: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM tasks WHERE eventId IN (")
    val _inputSize: Int = eventIds.size
    // Adds one comma-separated placeholder per id, e.g. three ids give IN (?,?,?), so the SQL text
    // depends only on the list size.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // The SQL is built before entering the transaction since it needs only the size; the ids
    // themselves are bound inside.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // Binds the ids in list order starting at 1, matching the placeholders one for one.
        for (_item: String in eventIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // A single step executes the DELETE; it returns no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Permanently removes tasks whose deletedAt is strictly earlier than the cutoff, e.g. with
   * before 100 a row deleted at 99 goes and one deleted at 100 stays; rows never soft-deleted are
   * kept since deletedAt IS NOT NULL excludes them.
   */
  public override suspend fun purgeDeletedBefore(before: Long) {
    val _sql: String = "DELETE FROM tasks WHERE deletedAt IS NOT NULL AND deletedAt < ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // The cutoff fills the only placeholder, at index 1.
        _stmt.bindLong(_argIndex, before)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The list is empty because every column is mapped inline, such as done through 1 and 0, so this
   * DAO needs no type converter classes.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
