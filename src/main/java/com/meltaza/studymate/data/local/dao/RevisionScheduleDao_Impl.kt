/*
 * Implements the revision schedule DAO on a Room database by running SQL against the
 * revision_schedules table. Writes go either through two reusable adapters built once in init or
 * through statements prepared per call, and each write runs inside performSuspending as a write
 * transaction. Reads either return a Flow from createFlow, which re-runs the query whenever
 * revision_schedules changes, or run once as suspend calls on a read-only connection. Every row
 * read is mapped column by column into RevisionScheduleEntity, with isCompleted kept as 0/1 and
 * completedAtMillis as a nullable integer, and each prepared statement is closed in a finally
 * block.
 */
package com.meltaza.studymate.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.meltaza.studymate.data.local.entity.RevisionScheduleEntity

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION", "CAST_NEVER_SUCCEEDS")
public class RevisionScheduleDao_Impl(
  __db: RoomDatabase,
) : RevisionScheduleDao {
  /**
   * Database that every method gets its connections from; the adapters never hold a connection
   * themselves and are handed one per call.
   */
  private val __db: RoomDatabase

  /**
   * Shared by insertRevision and insertAll; because the SQL is INSERT OR REPLACE, a row whose id
   * already exists is removed and written again instead of raising a conflict.
   */
  private val __insertAdapterOfRevisionScheduleEntity:
      EntityInsertAdapter<RevisionScheduleEntity>

  /**
   * Used only by updateRevision; UPDATE OR ABORT makes a constraint violation fail the statement
   * and throw instead of silently skipping the row.
   */
  private val __updateAdapterOfRevisionScheduleEntity:
      EntityDeleteOrUpdateAdapter<RevisionScheduleEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfRevisionScheduleEntity = object :
        EntityInsertAdapter<RevisionScheduleEntity>() {
      // nullif(?, 0) lets SQLite assign a new row id when the entity id is 0
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `revision_schedules` (`id`,`chapterId`,`subjectId`,`chapterTitle`,`subjectName`,`intervalDay`,`scheduledDateMillis`,`isCompleted`,`completedAtMillis`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      // Positions 1 to 9 must follow the column list in createQuery exactly, so adding or
      // reordering a column means changing both together.
      protected override fun bind(statement: SQLiteStatement, entity: RevisionScheduleEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.chapterId)
        statement.bindLong(3, entity.subjectId)
        statement.bindText(4, entity.chapterTitle)
        statement.bindText(5, entity.subjectName)
        statement.bindLong(6, entity.intervalDay.toLong())
        statement.bindLong(7, entity.scheduledDateMillis)
        // SQLite has no boolean type, so true is stored as 1 and false as 0, which the read paths
        // turn back with a nonzero test.
        val _tmp: Int = if (entity.isCompleted) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmpCompletedAtMillis: Long? = entity.completedAtMillis
        // A null completion time is bound as SQL NULL rather than 0, so the read paths can tell an
        // unfinished revision from one completed at epoch 0.
        if (_tmpCompletedAtMillis == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpCompletedAtMillis)
        }
      }
    }
    this.__updateAdapterOfRevisionScheduleEntity = object :
        EntityDeleteOrUpdateAdapter<RevisionScheduleEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `revision_schedules` SET `id` = ?,`chapterId` = ?,`subjectId` = ?,`chapterTitle` = ?,`subjectName` = ?,`intervalDay` = ?,`scheduledDateMillis` = ?,`isCompleted` = ?,`completedAtMillis` = ? WHERE `id` = ?"

      // Binds ten parameters: positions 1 to 9 set every column as the insert adapter does, and
      // position 10 selects the row by the entity's own id.
      protected override fun bind(statement: SQLiteStatement, entity: RevisionScheduleEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.chapterId)
        statement.bindLong(3, entity.subjectId)
        statement.bindText(4, entity.chapterTitle)
        statement.bindText(5, entity.subjectName)
        statement.bindLong(6, entity.intervalDay.toLong())
        statement.bindLong(7, entity.scheduledDateMillis)
        val _tmp: Int = if (entity.isCompleted) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmpCompletedAtMillis: Long? = entity.completedAtMillis
        if (_tmpCompletedAtMillis == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpCompletedAtMillis)
        }
        // The row is found by the same id that position 1 writes back, so the id never actually
        // changes; when no row has this id the update matches nothing and raises no error.
        statement.bindLong(10, entity.id)
      }
    }
  }

  /**
   * With id 0 the returned value is the row id SQLite just assigned; with an existing id the old
   * row is replaced and that id comes back.
   */
  public override suspend fun insertRevision(revision: RevisionScheduleEntity): Long {
    val _result: Long = performSuspending(__db, false, true) { _connection ->
      val _result: Long = __insertAdapterOfRevisionScheduleEntity.insertAndReturnId(_connection,
          revision)
      _result
    }
    return _result
  }

  /**
   * The whole list is written in one write transaction, so an exception part way through undoes
   * the rows already inserted from that list.
   */
  public override suspend fun insertAll(revisions: List<RevisionScheduleEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRevisionScheduleEntity.insert(_connection, revisions)
  }

  /**
   * The count of changed rows from handle is dropped, so callers cannot tell whether any row
   * matched.
   */
  public override suspend fun updateRevision(revision: RevisionScheduleEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfRevisionScheduleEntity.handle(_connection, revision)
  }

  /**
   * The Flow emits a fresh list each time revision_schedules is written, ordered from the earliest
   * scheduled time; rows sharing a time have no fixed order among themselves.
   */
  public override fun getAllRevisions(): Flow<List<RevisionScheduleEntity>> {
    val _sql: String = "SELECT * FROM revision_schedules ORDER BY scheduledDateMillis ASC"
    return createFlow(__db, false, arrayOf("revision_schedules")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indices are looked up by name once per query run because SELECT * does not promise a
        // column order; a missing column throws here before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChapterId: Int = getColumnIndexOrThrow(_stmt, "chapterId")
        val _columnIndexOfSubjectId: Int = getColumnIndexOrThrow(_stmt, "subjectId")
        val _columnIndexOfChapterTitle: Int = getColumnIndexOrThrow(_stmt, "chapterTitle")
        val _columnIndexOfSubjectName: Int = getColumnIndexOrThrow(_stmt, "subjectName")
        val _columnIndexOfIntervalDay: Int = getColumnIndexOrThrow(_stmt, "intervalDay")
        val _columnIndexOfScheduledDateMillis: Int = getColumnIndexOrThrow(_stmt,
            "scheduledDateMillis")
        val _columnIndexOfIsCompleted: Int = getColumnIndexOrThrow(_stmt, "isCompleted")
        val _columnIndexOfCompletedAtMillis: Int = getColumnIndexOrThrow(_stmt,
            "completedAtMillis")
        val _result: MutableList<RevisionScheduleEntity> = mutableListOf()
        // Each step moves to the next row and returns false after the last, so an empty table
        // yields an empty list rather than null.
        while (_stmt.step()) {
          val _item: RevisionScheduleEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpChapterId: Long
          _tmpChapterId = _stmt.getLong(_columnIndexOfChapterId)
          val _tmpSubjectId: Long
          _tmpSubjectId = _stmt.getLong(_columnIndexOfSubjectId)
          val _tmpChapterTitle: String
          _tmpChapterTitle = _stmt.getText(_columnIndexOfChapterTitle)
          val _tmpSubjectName: String
          _tmpSubjectName = _stmt.getText(_columnIndexOfSubjectName)
          val _tmpIntervalDay: Int
          // intervalDay is stored as an integer column and read as Long, then narrowed to Int, so
          // only values that fit in Int come back unchanged.
          _tmpIntervalDay = _stmt.getLong(_columnIndexOfIntervalDay).toInt()
          val _tmpScheduledDateMillis: Long
          _tmpScheduledDateMillis = _stmt.getLong(_columnIndexOfScheduledDateMillis)
          val _tmpIsCompleted: Boolean
          val _tmp: Int
          // Any nonzero stored value counts as completed, for example 2 maps to true just like 1.
          _tmp = _stmt.getLong(_columnIndexOfIsCompleted).toInt()
          _tmpIsCompleted = _tmp != 0
          // NULL is checked before reading because getLong on a NULL column gives 0, which would
          // turn "not completed yet" into a real timestamp.
          val _tmpCompletedAtMillis: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAtMillis)) {
            _tmpCompletedAtMillis = null
          } else {
            _tmpCompletedAtMillis = _stmt.getLong(_columnIndexOfCompletedAtMillis)
          }
          _item =
              RevisionScheduleEntity(_tmpId,_tmpChapterId,_tmpSubjectId,_tmpChapterTitle,_tmpSubjectName,_tmpIntervalDay,_tmpScheduledDateMillis,_tmpIsCompleted,_tmpCompletedAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or a row read
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Only rows stored with isCompleted exactly 0 match, which is the same set that the mapping
   * reads as false; the result is ordered and refreshed the same way as getAllRevisions.
   */
  public override fun getPendingRevisions(): Flow<List<RevisionScheduleEntity>> {
    val _sql: String =
        "SELECT * FROM revision_schedules WHERE isCompleted = 0 ORDER BY scheduledDateMillis ASC"
    return createFlow(__db, false, arrayOf("revision_schedules")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChapterId: Int = getColumnIndexOrThrow(_stmt, "chapterId")
        val _columnIndexOfSubjectId: Int = getColumnIndexOrThrow(_stmt, "subjectId")
        val _columnIndexOfChapterTitle: Int = getColumnIndexOrThrow(_stmt, "chapterTitle")
        val _columnIndexOfSubjectName: Int = getColumnIndexOrThrow(_stmt, "subjectName")
        val _columnIndexOfIntervalDay: Int = getColumnIndexOrThrow(_stmt, "intervalDay")
        val _columnIndexOfScheduledDateMillis: Int = getColumnIndexOrThrow(_stmt,
            "scheduledDateMillis")
        val _columnIndexOfIsCompleted: Int = getColumnIndexOrThrow(_stmt, "isCompleted")
        val _columnIndexOfCompletedAtMillis: Int = getColumnIndexOrThrow(_stmt,
            "completedAtMillis")
        val _result: MutableList<RevisionScheduleEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RevisionScheduleEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpChapterId: Long
          _tmpChapterId = _stmt.getLong(_columnIndexOfChapterId)
          val _tmpSubjectId: Long
          _tmpSubjectId = _stmt.getLong(_columnIndexOfSubjectId)
          val _tmpChapterTitle: String
          _tmpChapterTitle = _stmt.getText(_columnIndexOfChapterTitle)
          val _tmpSubjectName: String
          _tmpSubjectName = _stmt.getText(_columnIndexOfSubjectName)
          val _tmpIntervalDay: Int
          _tmpIntervalDay = _stmt.getLong(_columnIndexOfIntervalDay).toInt()
          val _tmpScheduledDateMillis: Long
          _tmpScheduledDateMillis = _stmt.getLong(_columnIndexOfScheduledDateMillis)
          val _tmpIsCompleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCompleted).toInt()
          _tmpIsCompleted = _tmp != 0
          val _tmpCompletedAtMillis: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAtMillis)) {
            _tmpCompletedAtMillis = null
          } else {
            _tmpCompletedAtMillis = _stmt.getLong(_columnIndexOfCompletedAtMillis)
          }
          _item =
              RevisionScheduleEntity(_tmpId,_tmpChapterId,_tmpSubjectId,_tmpChapterTitle,_tmpSubjectName,_tmpIntervalDay,_tmpScheduledDateMillis,_tmpIsCompleted,_tmpCompletedAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read on a read-only connection with no transaction; the result is a snapshot that
   * does not follow later changes.
   */
  public override suspend fun getRevisionIdsForSubject(subjectId: Long): List<Long> {
    val _sql: String = "SELECT id FROM revision_schedules WHERE subjectId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite parameter indices start at 1, while result column indices start at 0.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, subjectId)
        val _result: MutableList<Long> = mutableListOf()
        while (_stmt.step()) {
          val _item: Long
          // Only id is selected, so it is always result column 0 and needs no name lookup.
          _item = _stmt.getLong(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same one-shot read as the subject variant but filtered on chapterId; an unknown chapter gives
   * an empty list.
   */
  public override suspend fun getRevisionIdsForChapter(chapterId: Long): List<Long> {
    val _sql: String = "SELECT id FROM revision_schedules WHERE chapterId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, chapterId)
        val _result: MutableList<Long> = mutableListOf()
        while (_stmt.step()) {
          val _item: Long
          _item = _stmt.getLong(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Unlike the other list queries there is no ORDER BY, so the row order in each emitted list is
   * up to SQLite.
   */
  public override fun getRevisionsForChapter(chapterId: Long): Flow<List<RevisionScheduleEntity>> {
    val _sql: String = "SELECT * FROM revision_schedules WHERE chapterId = ?"
    return createFlow(__db, false, arrayOf("revision_schedules")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The chapter id is bound inside the Flow block, so every re-run after a table change
        // queries the same chapter again.
        _stmt.bindLong(_argIndex, chapterId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChapterId: Int = getColumnIndexOrThrow(_stmt, "chapterId")
        val _columnIndexOfSubjectId: Int = getColumnIndexOrThrow(_stmt, "subjectId")
        val _columnIndexOfChapterTitle: Int = getColumnIndexOrThrow(_stmt, "chapterTitle")
        val _columnIndexOfSubjectName: Int = getColumnIndexOrThrow(_stmt, "subjectName")
        val _columnIndexOfIntervalDay: Int = getColumnIndexOrThrow(_stmt, "intervalDay")
        val _columnIndexOfScheduledDateMillis: Int = getColumnIndexOrThrow(_stmt,
            "scheduledDateMillis")
        val _columnIndexOfIsCompleted: Int = getColumnIndexOrThrow(_stmt, "isCompleted")
        val _columnIndexOfCompletedAtMillis: Int = getColumnIndexOrThrow(_stmt,
            "completedAtMillis")
        val _result: MutableList<RevisionScheduleEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RevisionScheduleEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpChapterId: Long
          _tmpChapterId = _stmt.getLong(_columnIndexOfChapterId)
          val _tmpSubjectId: Long
          _tmpSubjectId = _stmt.getLong(_columnIndexOfSubjectId)
          val _tmpChapterTitle: String
          _tmpChapterTitle = _stmt.getText(_columnIndexOfChapterTitle)
          val _tmpSubjectName: String
          _tmpSubjectName = _stmt.getText(_columnIndexOfSubjectName)
          val _tmpIntervalDay: Int
          _tmpIntervalDay = _stmt.getLong(_columnIndexOfIntervalDay).toInt()
          val _tmpScheduledDateMillis: Long
          _tmpScheduledDateMillis = _stmt.getLong(_columnIndexOfScheduledDateMillis)
          val _tmpIsCompleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCompleted).toInt()
          _tmpIsCompleted = _tmp != 0
          val _tmpCompletedAtMillis: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAtMillis)) {
            _tmpCompletedAtMillis = null
          } else {
            _tmpCompletedAtMillis = _stmt.getLong(_columnIndexOfCompletedAtMillis)
          }
          _item =
              RevisionScheduleEntity(_tmpId,_tmpChapterId,_tmpSubjectId,_tmpChapterTitle,_tmpSubjectName,_tmpIntervalDay,_tmpScheduledDateMillis,_tmpIsCompleted,_tmpCompletedAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Steps at most once, so only the first matching row is read; as long as id is the row key this
   * is the only match.
   */
  public override suspend fun getRevisionByIdSync(revisionId: Long): RevisionScheduleEntity? {
    val _sql: String = "SELECT * FROM revision_schedules WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, revisionId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChapterId: Int = getColumnIndexOrThrow(_stmt, "chapterId")
        val _columnIndexOfSubjectId: Int = getColumnIndexOrThrow(_stmt, "subjectId")
        val _columnIndexOfChapterTitle: Int = getColumnIndexOrThrow(_stmt, "chapterTitle")
        val _columnIndexOfSubjectName: Int = getColumnIndexOrThrow(_stmt, "subjectName")
        val _columnIndexOfIntervalDay: Int = getColumnIndexOrThrow(_stmt, "intervalDay")
        val _columnIndexOfScheduledDateMillis: Int = getColumnIndexOrThrow(_stmt,
            "scheduledDateMillis")
        val _columnIndexOfIsCompleted: Int = getColumnIndexOrThrow(_stmt, "isCompleted")
        val _columnIndexOfCompletedAtMillis: Int = getColumnIndexOrThrow(_stmt,
            "completedAtMillis")
        val _result: RevisionScheduleEntity?
        if (_stmt.step()) {
          _result =
              RevisionScheduleEntity(_stmt.getLong(_columnIndexOfId), _stmt.getLong(_columnIndexOfChapterId),
              _stmt.getLong(_columnIndexOfSubjectId), _stmt.getText(_columnIndexOfChapterTitle),
              _stmt.getText(_columnIndexOfSubjectName), _stmt.getLong(_columnIndexOfIntervalDay).toInt(),
              _stmt.getLong(_columnIndexOfScheduledDateMillis), _stmt.getLong(_columnIndexOfIsCompleted).toInt() != 0,
              if (_stmt.isNull(_columnIndexOfCompletedAtMillis)) null else _stmt.getLong(_columnIndexOfCompletedAtMillis))
        } else {
          // No matching row gives null instead of an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only isCompleted and completedAtMillis, leaving the other columns as they are, whereas
   * updateRevision rewrites every column from the entity.
   */
  public override suspend fun updateCompletion(
    id: Long,
    isCompleted: Boolean,
    completedAt: Long?,
  ) {
    val _sql: String =
        "UPDATE revision_schedules SET isCompleted = ?, completedAtMillis = ? WHERE id = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: Int = if (isCompleted) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        // Index 2 follows the order of the placeholders in the SQL: flag first, then time, then
        // id.
        _argIndex = 2
        // Passing null clears the stored completion time, which lets a revision be marked as not
        // done again.
        if (completedAt == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, completedAt)
        }
        _argIndex = 3
        _stmt.bindLong(_argIndex, id)
        // A single step executes the update; the changed row count is not read, so an unknown id
        // leaves the table unchanged without error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deleting an id that does not exist changes nothing and does not throw.
   */
  public override suspend fun deleteRevision(id: Long) {
    val _sql: String = "DELETE FROM revision_schedules WHERE id = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // Because this write touches revision_schedules, any open Flow from this class queries
        // again and emits the list without the deleted row.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * With no WHERE clause every row is removed, and open Flows then emit empty lists.
   */
  public override suspend fun deleteAllRevisions() {
    val _sql: String = "DELETE FROM revision_schedules"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column maps directly to Long, Int, String or a 0/1
     * integer, so no type converter is used.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
