/*
 * Stores and reads flashcards in the `flashcards` table through a `RoomDatabase`, mapping each row
 * to a thirteen-column `FlashcardEntity`. Writes run through `performSuspending` on a writable
 * connection inside a transaction, using one shared insert adapter (INSERT OR REPLACE) and one
 * update adapter (UPDATE OR ABORT). The parameter numbers in each adapter's bind must match the
 * column list in its SQL. Reads either run once through `performSuspending` on a read-only
 * connection, or return a `Flow` from `createFlow` that re-runs its query whenever the
 * `flashcards` table is written. So any write made here makes every open card-list and count
 * `Flow` emit again. The entity-reading methods resolve column indexes by name, step through the
 * rows, check the two nullable columns with `isNull`, and close the statement in `finally`.
 */
package com.meltaza.studymate.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.meltaza.studymate.data.local.entity.FlashcardEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("ktlint:standard:ktlint-version")
class FlashcardDao_Impl(
  private val __db: RoomDatabase,
) : FlashcardDao {
  /**
   * Built once and shared by `insertCard` and `insertCards`. With INSERT OR REPLACE, a row that
   * collides with an existing one on a uniqueness constraint, such as a matching id, makes SQLite
   * delete the old row and write the new one instead of failing. Inserting a card with id 7 when
   * card 7 exists therefore overwrites card 7 rather than raising an error.
   */
  private val __insertAdapterOfFlashcardEntity: EntityInsertAdapter<FlashcardEntity> = object :
      EntityInsertAdapter<FlashcardEntity>() {
    // An id of 0 is inserted as NULL so SQLite assigns a new row id.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `flashcards` (`id`,`subjectId`,`chapterId`,`question`,`answer`,`easeFactor`,`intervalDays`,`repetitions`,`lapses`,`totalReviews`,`dueAtMillis`,`lastReviewedAtMillis`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)"

    // Parameter numbers follow the column list in `createQuery`: 1 for `id` through 13 for
    // `createdAt`. Adding, removing or reordering a column needs the SQL and these indexes changed
    // together, or values land in the wrong columns.
    protected override fun bind(statement: SQLiteStatement, entity: FlashcardEntity) {
      // Any nonzero id is bound as given, so inserting a card with id 5 targets row 5 and, through
      // REPLACE, overwrites it if it is already present.
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.subjectId)
      // `bindLong` takes only a non-null value, so an absent chapter is written with `bindNull`. A
      // card stored with a NULL chapter is never matched by the `chapterId = ?` queries below.
      val _tmpChapterId: Long? = entity.chapterId
      if (_tmpChapterId == null) {
        statement.bindNull(3)
      } else {
        statement.bindLong(3, _tmpChapterId)
      }
      statement.bindText(4, entity.question)
      statement.bindText(5, entity.answer)
      statement.bindDouble(6, entity.easeFactor)
      // Int fields are widened to Long because `SQLiteStatement` binds integers only as 64-bit
      // values; the read side narrows them back with `toInt`.
      statement.bindLong(7, entity.intervalDays.toLong())
      statement.bindLong(8, entity.repetitions.toLong())
      statement.bindLong(9, entity.lapses.toLong())
      statement.bindLong(10, entity.totalReviews.toLong())
      // `dueAtMillis` is non-null and is the column the due queries and `countDue` compare against
      // `nowMillis`.
      statement.bindLong(11, entity.dueAtMillis)
      // A card that has never been reviewed keeps NULL here, and the due queries put such cards
      // first.
      val _tmpLastReviewedAtMillis: Long? = entity.lastReviewedAtMillis
      if (_tmpLastReviewedAtMillis == null) {
        statement.bindNull(12)
      } else {
        statement.bindLong(12, _tmpLastReviewedAtMillis)
      }
      statement.bindLong(13, entity.createdAt)
    }
  }

  /**
   * UPDATE OR ABORT stops the statement and undoes its own changes if a constraint fails, and the
   * error then fails the transaction around `updateCard`. A card whose id is not in the table
   * matches no row, so nothing changes and no error is raised.
   */
  private val __updateAdapterOfFlashcardEntity: EntityDeleteOrUpdateAdapter<FlashcardEntity> = object : EntityDeleteOrUpdateAdapter<FlashcardEntity>() {
    protected override fun createQuery(): String = "UPDATE OR ABORT `flashcards` SET `id` = ?,`subjectId` = ?,`chapterId` = ?,`question` = ?,`answer` = ?,`easeFactor` = ?,`intervalDays` = ?,`repetitions` = ?,`lapses` = ?,`totalReviews` = ?,`dueAtMillis` = ?,`lastReviewedAtMillis` = ?,`createdAt` = ? WHERE `id` = ?"

    // Uses the same positions 1 to 13 as the insert binding, plus a 14th that feeds the WHERE
    // clause.
    protected override fun bind(statement: SQLiteStatement, entity: FlashcardEntity) {
      // Unlike the insert, `id` is bound directly without `nullif`. `SET id = ?` therefore
      // rewrites the id with the same value the WHERE clause looks up, so an update never moves a
      // card to a different id.
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.subjectId)
      val _tmpChapterId: Long? = entity.chapterId
      if (_tmpChapterId == null) {
        statement.bindNull(3)
      } else {
        statement.bindLong(3, _tmpChapterId)
      }
      statement.bindText(4, entity.question)
      statement.bindText(5, entity.answer)
      statement.bindDouble(6, entity.easeFactor)
      statement.bindLong(7, entity.intervalDays.toLong())
      statement.bindLong(8, entity.repetitions.toLong())
      statement.bindLong(9, entity.lapses.toLong())
      statement.bindLong(10, entity.totalReviews.toLong())
      statement.bindLong(11, entity.dueAtMillis)
      val _tmpLastReviewedAtMillis: Long? = entity.lastReviewedAtMillis
      if (_tmpLastReviewedAtMillis == null) {
        statement.bindNull(12)
      } else {
        statement.bindLong(12, _tmpLastReviewedAtMillis)
      }
      statement.bindLong(13, entity.createdAt)
      // The WHERE key comes from the same `entity.id` as position 1. Updating a card with id 0
      // matches no row, because inserted rows are given a new id instead of 0.
      statement.bindLong(14, entity.id)
    }
  }

  /**
   * Runs on a writable connection in a transaction (read-only false, transaction true). Returns
   * the row id of the written row: for an id of 0 this is the newly assigned id, and for an
   * existing id replaced through REPLACE it is that same id.
   */
  public override suspend fun insertCard(card: FlashcardEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfFlashcardEntity.insertAndReturnId(_connection, card)
    _result
  }

  /**
   * All cards are written in one transaction, so an exception partway through the list rolls back
   * the earlier inserts of the batch. The returned ids follow the input order, one per card, and
   * an empty input list inserts nothing.
   */
  public override suspend fun insertCards(cards: List<FlashcardEntity>): List<Long> = performSuspending(__db, false, true) { _connection ->
    val _result: List<Long> = __insertAdapterOfFlashcardEntity.insertAndReturnIdsList(_connection, cards)
    _result
  }

  /**
   * The row count returned by `handle` is discarded, so a caller cannot tell whether any card was
   * actually changed.
   */
  public override suspend fun updateCard(card: FlashcardEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfFlashcardEntity.handle(_connection, card)
  }

  /**
   * Lists cards newest first by `createdAt`. Cards with equal `createdAt` have no defined order
   * among themselves and may come back in a different order on each emission.
   */
  public override fun getAllCards(): Flow<List<FlashcardEntity>> {
    val _sql: String = "SELECT * FROM flashcards ORDER BY createdAt DESC"
    // `createFlow` runs the block when the `Flow` is collected and again each time a write to
    // `flashcards` is observed, emitting a new list each time. The `false` argument means the
    // query is not wrapped in a transaction.
    return createFlow(__db, false, arrayOf("flashcards")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The `finally` releases the prepared statement even when a column lookup or a row read
      // throws, so a failing emission does not leak it.
      try {
        // Columns are found by name because the query selects `*`, so their positions follow the
        // table definition rather than this code. `getColumnIndexOrThrow` fails before any row is
        // read if a column named here does not exist.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSubjectId: Int = getColumnIndexOrThrow(_stmt, "subjectId")
        val _columnIndexOfChapterId: Int = getColumnIndexOrThrow(_stmt, "chapterId")
        val _columnIndexOfQuestion: Int = getColumnIndexOrThrow(_stmt, "question")
        val _columnIndexOfAnswer: Int = getColumnIndexOrThrow(_stmt, "answer")
        val _columnIndexOfEaseFactor: Int = getColumnIndexOrThrow(_stmt, "easeFactor")
        val _columnIndexOfIntervalDays: Int = getColumnIndexOrThrow(_stmt, "intervalDays")
        val _columnIndexOfRepetitions: Int = getColumnIndexOrThrow(_stmt, "repetitions")
        val _columnIndexOfLapses: Int = getColumnIndexOrThrow(_stmt, "lapses")
        val _columnIndexOfTotalReviews: Int = getColumnIndexOrThrow(_stmt, "totalReviews")
        val _columnIndexOfDueAtMillis: Int = getColumnIndexOrThrow(_stmt, "dueAtMillis")
        val _columnIndexOfLastReviewedAtMillis: Int = getColumnIndexOrThrow(_stmt, "lastReviewedAtMillis")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        // Starts empty, so a table with no rows emits an empty list rather than null.
        val _result: MutableList<FlashcardEntity> = mutableListOf()
        // Each `step` call advances one row and returns false after the last row, which ends the
        // loop.
        while (_stmt.step()) {
          val _item: FlashcardEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSubjectId: Long
          _tmpSubjectId = _stmt.getLong(_columnIndexOfSubjectId)
          // `isNull` is checked first because SQLite returns 0 when an integer is read from a NULL
          // column. Without the check, a card with no chapter would come back with chapter id 0.
          val _tmpChapterId: Long?
          if (_stmt.isNull(_columnIndexOfChapterId)) {
            _tmpChapterId = null
          } else {
            _tmpChapterId = _stmt.getLong(_columnIndexOfChapterId)
          }
          val _tmpQuestion: String
          _tmpQuestion = _stmt.getText(_columnIndexOfQuestion)
          val _tmpAnswer: String
          _tmpAnswer = _stmt.getText(_columnIndexOfAnswer)
          val _tmpEaseFactor: Double
          _tmpEaseFactor = _stmt.getDouble(_columnIndexOfEaseFactor)
          val _tmpIntervalDays: Int
          // The stored 64-bit value is narrowed with `toInt`, which keeps only the low 32 bits; a
          // stored 2147483648 would come back as -2147483648.
          _tmpIntervalDays = _stmt.getLong(_columnIndexOfIntervalDays).toInt()
          val _tmpRepetitions: Int
          _tmpRepetitions = _stmt.getLong(_columnIndexOfRepetitions).toInt()
          val _tmpLapses: Int
          _tmpLapses = _stmt.getLong(_columnIndexOfLapses).toInt()
          val _tmpTotalReviews: Int
          _tmpTotalReviews = _stmt.getLong(_columnIndexOfTotalReviews).toInt()
          val _tmpDueAtMillis: Long
          _tmpDueAtMillis = _stmt.getLong(_columnIndexOfDueAtMillis)
          val _tmpLastReviewedAtMillis: Long?
          if (_stmt.isNull(_columnIndexOfLastReviewedAtMillis)) {
            _tmpLastReviewedAtMillis = null
          } else {
            _tmpLastReviewedAtMillis = _stmt.getLong(_columnIndexOfLastReviewedAtMillis)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // Arguments are positional and must stay in the order of the `FlashcardEntity`
          // constructor. Swapping two Long fields, such as `dueAtMillis` and `createdAt`, would
          // compile and silently mix up their values.
          _item = FlashcardEntity(_tmpId,_tmpSubjectId,_tmpChapterId,_tmpQuestion,_tmpAnswer,_tmpEaseFactor,_tmpIntervalDays,_tmpRepetitions,_tmpLapses,_tmpTotalReviews,_tmpDueAtMillis,_tmpLastReviewedAtMillis,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns due cards, never-reviewed cards first, each group by earliest due time.
   * `(lastReviewedAtMillis IS NULL)` is 1 for unreviewed cards and 0 otherwise, and DESC puts the
   * 1s first. With nowMillis 120, card A (due 100, never reviewed), B (due 50, reviewed) and C
   * (due 80, never reviewed) come out as C, A, B.
   */
  public override fun getDueCards(nowMillis: Long): Flow<List<FlashcardEntity>> {
    // `trimMargin` removes everything up to and including each line's leading pipe and drops the
    // blank first and last lines, leaving a three-line SQL text.
    val _sql: String = """
        |
        |        SELECT * FROM flashcards
        |        WHERE dueAtMillis <= ?
        |        ORDER BY (lastReviewedAtMillis IS NULL) DESC, dueAtMillis ASC
        |        
        """.trimMargin()
    // `nowMillis` is fixed when the `Flow` is built, and only table writes trigger a re-run. A
    // card whose due time passes later therefore appears at the next write to `flashcards`, or
    // when a new `Flow` is requested with a later `nowMillis`.
    return createFlow(__db, false, arrayOf("flashcards")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The due test is inclusive. With `nowMillis` 1000, a card due at 1000 is listed and one
        // due at 1001 is not.
        _stmt.bindLong(_argIndex, nowMillis)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSubjectId: Int = getColumnIndexOrThrow(_stmt, "subjectId")
        val _columnIndexOfChapterId: Int = getColumnIndexOrThrow(_stmt, "chapterId")
        val _columnIndexOfQuestion: Int = getColumnIndexOrThrow(_stmt, "question")
        val _columnIndexOfAnswer: Int = getColumnIndexOrThrow(_stmt, "answer")
        val _columnIndexOfEaseFactor: Int = getColumnIndexOrThrow(_stmt, "easeFactor")
        val _columnIndexOfIntervalDays: Int = getColumnIndexOrThrow(_stmt, "intervalDays")
        val _columnIndexOfRepetitions: Int = getColumnIndexOrThrow(_stmt, "repetitions")
        val _columnIndexOfLapses: Int = getColumnIndexOrThrow(_stmt, "lapses")
        val _columnIndexOfTotalReviews: Int = getColumnIndexOrThrow(_stmt, "totalReviews")
        val _columnIndexOfDueAtMillis: Int = getColumnIndexOrThrow(_stmt, "dueAtMillis")
        val _columnIndexOfLastReviewedAtMillis: Int = getColumnIndexOrThrow(_stmt, "lastReviewedAtMillis")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<FlashcardEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FlashcardEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSubjectId: Long
          _tmpSubjectId = _stmt.getLong(_columnIndexOfSubjectId)
          val _tmpChapterId: Long?
          if (_stmt.isNull(_columnIndexOfChapterId)) {
            _tmpChapterId = null
          } else {
            _tmpChapterId = _stmt.getLong(_columnIndexOfChapterId)
          }
          val _tmpQuestion: String
          _tmpQuestion = _stmt.getText(_columnIndexOfQuestion)
          val _tmpAnswer: String
          _tmpAnswer = _stmt.getText(_columnIndexOfAnswer)
          val _tmpEaseFactor: Double
          _tmpEaseFactor = _stmt.getDouble(_columnIndexOfEaseFactor)
          val _tmpIntervalDays: Int
          _tmpIntervalDays = _stmt.getLong(_columnIndexOfIntervalDays).toInt()
          val _tmpRepetitions: Int
          _tmpRepetitions = _stmt.getLong(_columnIndexOfRepetitions).toInt()
          val _tmpLapses: Int
          _tmpLapses = _stmt.getLong(_columnIndexOfLapses).toInt()
          val _tmpTotalReviews: Int
          _tmpTotalReviews = _stmt.getLong(_columnIndexOfTotalReviews).toInt()
          val _tmpDueAtMillis: Long
          _tmpDueAtMillis = _stmt.getLong(_columnIndexOfDueAtMillis)
          val _tmpLastReviewedAtMillis: Long?
          if (_stmt.isNull(_columnIndexOfLastReviewedAtMillis)) {
            _tmpLastReviewedAtMillis = null
          } else {
            _tmpLastReviewedAtMillis = _stmt.getLong(_columnIndexOfLastReviewedAtMillis)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = FlashcardEntity(_tmpId,_tmpSubjectId,_tmpChapterId,_tmpQuestion,_tmpAnswer,_tmpEaseFactor,_tmpIntervalDays,_tmpRepetitions,_tmpLapses,_tmpTotalReviews,_tmpDueAtMillis,_tmpLastReviewedAtMillis,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same inclusive due test and ordering as `getDueCards`, narrowed to one subject. An
   * unknown `subjectId` gives an empty list.
   */
  public override fun getDueCardsForSubject(subjectId: Long, nowMillis: Long): Flow<List<FlashcardEntity>> {
    val _sql: String = """
        |
        |        SELECT * FROM flashcards
        |        WHERE subjectId = ? AND dueAtMillis <= ?
        |        ORDER BY (lastReviewedAtMillis IS NULL) DESC, dueAtMillis ASC
        |        
        """.trimMargin()
    // Invalidation is per table, so a write to a card of any other subject also re-runs this query
    // and emits again, even when the result is unchanged.
    return createFlow(__db, false, arrayOf("flashcards")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Placeholders are bound in the order they appear in the WHERE clause: 1 is `subjectId`
        // and 2 is `nowMillis`. Swapping them would compare the subject against the timestamp and
        // return nothing useful.
        _stmt.bindLong(_argIndex, subjectId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, nowMillis)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSubjectId: Int = getColumnIndexOrThrow(_stmt, "subjectId")
        val _columnIndexOfChapterId: Int = getColumnIndexOrThrow(_stmt, "chapterId")
        val _columnIndexOfQuestion: Int = getColumnIndexOrThrow(_stmt, "question")
        val _columnIndexOfAnswer: Int = getColumnIndexOrThrow(_stmt, "answer")
        val _columnIndexOfEaseFactor: Int = getColumnIndexOrThrow(_stmt, "easeFactor")
        val _columnIndexOfIntervalDays: Int = getColumnIndexOrThrow(_stmt, "intervalDays")
        val _columnIndexOfRepetitions: Int = getColumnIndexOrThrow(_stmt, "repetitions")
        val _columnIndexOfLapses: Int = getColumnIndexOrThrow(_stmt, "lapses")
        val _columnIndexOfTotalReviews: Int = getColumnIndexOrThrow(_stmt, "totalReviews")
        val _columnIndexOfDueAtMillis: Int = getColumnIndexOrThrow(_stmt, "dueAtMillis")
        val _columnIndexOfLastReviewedAtMillis: Int = getColumnIndexOrThrow(_stmt, "lastReviewedAtMillis")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<FlashcardEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FlashcardEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSubjectId: Long
          _tmpSubjectId = _stmt.getLong(_columnIndexOfSubjectId)
          val _tmpChapterId: Long?
          if (_stmt.isNull(_columnIndexOfChapterId)) {
            _tmpChapterId = null
          } else {
            _tmpChapterId = _stmt.getLong(_columnIndexOfChapterId)
          }
          val _tmpQuestion: String
          _tmpQuestion = _stmt.getText(_columnIndexOfQuestion)
          val _tmpAnswer: String
          _tmpAnswer = _stmt.getText(_columnIndexOfAnswer)
          val _tmpEaseFactor: Double
          _tmpEaseFactor = _stmt.getDouble(_columnIndexOfEaseFactor)
          val _tmpIntervalDays: Int
          _tmpIntervalDays = _stmt.getLong(_columnIndexOfIntervalDays).toInt()
          val _tmpRepetitions: Int
          _tmpRepetitions = _stmt.getLong(_columnIndexOfRepetitions).toInt()
          val _tmpLapses: Int
          _tmpLapses = _stmt.getLong(_columnIndexOfLapses).toInt()
          val _tmpTotalReviews: Int
          _tmpTotalReviews = _stmt.getLong(_columnIndexOfTotalReviews).toInt()
          val _tmpDueAtMillis: Long
          _tmpDueAtMillis = _stmt.getLong(_columnIndexOfDueAtMillis)
          val _tmpLastReviewedAtMillis: Long?
          if (_stmt.isNull(_columnIndexOfLastReviewedAtMillis)) {
            _tmpLastReviewedAtMillis = null
          } else {
            _tmpLastReviewedAtMillis = _stmt.getLong(_columnIndexOfLastReviewedAtMillis)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = FlashcardEntity(_tmpId,_tmpSubjectId,_tmpChapterId,_tmpQuestion,_tmpAnswer,_tmpEaseFactor,_tmpIntervalDays,_tmpRepetitions,_tmpLapses,_tmpTotalReviews,_tmpDueAtMillis,_tmpLastReviewedAtMillis,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same inclusive due test and ordering as `getDueCards`, limited to one chapter. A card
   * whose `chapterId` is NULL never satisfies `chapterId = ?`, so cards without a chapter are
   * never returned here.
   */
  public override fun getDueCardsForChapter(chapterId: Long, nowMillis: Long): Flow<List<FlashcardEntity>> {
    val _sql: String = """
        |
        |        SELECT * FROM flashcards
        |        WHERE chapterId = ? AND dueAtMillis <= ?
        |        ORDER BY (lastReviewedAtMillis IS NULL) DESC, dueAtMillis ASC
        |        
        """.trimMargin()
    return createFlow(__db, false, arrayOf("flashcards")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Position 1 is the chapter and position 2 the due threshold, following the WHERE clause.
        _stmt.bindLong(_argIndex, chapterId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, nowMillis)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSubjectId: Int = getColumnIndexOrThrow(_stmt, "subjectId")
        val _columnIndexOfChapterId: Int = getColumnIndexOrThrow(_stmt, "chapterId")
        val _columnIndexOfQuestion: Int = getColumnIndexOrThrow(_stmt, "question")
        val _columnIndexOfAnswer: Int = getColumnIndexOrThrow(_stmt, "answer")
        val _columnIndexOfEaseFactor: Int = getColumnIndexOrThrow(_stmt, "easeFactor")
        val _columnIndexOfIntervalDays: Int = getColumnIndexOrThrow(_stmt, "intervalDays")
        val _columnIndexOfRepetitions: Int = getColumnIndexOrThrow(_stmt, "repetitions")
        val _columnIndexOfLapses: Int = getColumnIndexOrThrow(_stmt, "lapses")
        val _columnIndexOfTotalReviews: Int = getColumnIndexOrThrow(_stmt, "totalReviews")
        val _columnIndexOfDueAtMillis: Int = getColumnIndexOrThrow(_stmt, "dueAtMillis")
        val _columnIndexOfLastReviewedAtMillis: Int = getColumnIndexOrThrow(_stmt, "lastReviewedAtMillis")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<FlashcardEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FlashcardEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSubjectId: Long
          _tmpSubjectId = _stmt.getLong(_columnIndexOfSubjectId)
          val _tmpChapterId: Long?
          if (_stmt.isNull(_columnIndexOfChapterId)) {
            _tmpChapterId = null
          } else {
            _tmpChapterId = _stmt.getLong(_columnIndexOfChapterId)
          }
          val _tmpQuestion: String
          _tmpQuestion = _stmt.getText(_columnIndexOfQuestion)
          val _tmpAnswer: String
          _tmpAnswer = _stmt.getText(_columnIndexOfAnswer)
          val _tmpEaseFactor: Double
          _tmpEaseFactor = _stmt.getDouble(_columnIndexOfEaseFactor)
          val _tmpIntervalDays: Int
          _tmpIntervalDays = _stmt.getLong(_columnIndexOfIntervalDays).toInt()
          val _tmpRepetitions: Int
          _tmpRepetitions = _stmt.getLong(_columnIndexOfRepetitions).toInt()
          val _tmpLapses: Int
          _tmpLapses = _stmt.getLong(_columnIndexOfLapses).toInt()
          val _tmpTotalReviews: Int
          _tmpTotalReviews = _stmt.getLong(_columnIndexOfTotalReviews).toInt()
          val _tmpDueAtMillis: Long
          _tmpDueAtMillis = _stmt.getLong(_columnIndexOfDueAtMillis)
          val _tmpLastReviewedAtMillis: Long?
          if (_stmt.isNull(_columnIndexOfLastReviewedAtMillis)) {
            _tmpLastReviewedAtMillis = null
          } else {
            _tmpLastReviewedAtMillis = _stmt.getLong(_columnIndexOfLastReviewedAtMillis)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = FlashcardEntity(_tmpId,_tmpSubjectId,_tmpChapterId,_tmpQuestion,_tmpAnswer,_tmpEaseFactor,_tmpIntervalDays,_tmpRepetitions,_tmpLapses,_tmpTotalReviews,_tmpDueAtMillis,_tmpLastReviewedAtMillis,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Groups a subject's cards by chapter, oldest first within each chapter. SQLite sorts NULL
   * before any number in ascending order, so for chapters 2 and 5 plus some cards without a
   * chapter, the list runs: chapterless cards, then chapter 2, then chapter 5.
   */
  public override fun getCardsForSubject(subjectId: Long): Flow<List<FlashcardEntity>> {
    val _sql: String = "SELECT * FROM flashcards WHERE subjectId = ? ORDER BY chapterId, createdAt"
    return createFlow(__db, false, arrayOf("flashcards")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, subjectId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSubjectId: Int = getColumnIndexOrThrow(_stmt, "subjectId")
        val _columnIndexOfChapterId: Int = getColumnIndexOrThrow(_stmt, "chapterId")
        val _columnIndexOfQuestion: Int = getColumnIndexOrThrow(_stmt, "question")
        val _columnIndexOfAnswer: Int = getColumnIndexOrThrow(_stmt, "answer")
        val _columnIndexOfEaseFactor: Int = getColumnIndexOrThrow(_stmt, "easeFactor")
        val _columnIndexOfIntervalDays: Int = getColumnIndexOrThrow(_stmt, "intervalDays")
        val _columnIndexOfRepetitions: Int = getColumnIndexOrThrow(_stmt, "repetitions")
        val _columnIndexOfLapses: Int = getColumnIndexOrThrow(_stmt, "lapses")
        val _columnIndexOfTotalReviews: Int = getColumnIndexOrThrow(_stmt, "totalReviews")
        val _columnIndexOfDueAtMillis: Int = getColumnIndexOrThrow(_stmt, "dueAtMillis")
        val _columnIndexOfLastReviewedAtMillis: Int = getColumnIndexOrThrow(_stmt, "lastReviewedAtMillis")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<FlashcardEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FlashcardEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSubjectId: Long
          _tmpSubjectId = _stmt.getLong(_columnIndexOfSubjectId)
          val _tmpChapterId: Long?
          if (_stmt.isNull(_columnIndexOfChapterId)) {
            _tmpChapterId = null
          } else {
            _tmpChapterId = _stmt.getLong(_columnIndexOfChapterId)
          }
          val _tmpQuestion: String
          _tmpQuestion = _stmt.getText(_columnIndexOfQuestion)
          val _tmpAnswer: String
          _tmpAnswer = _stmt.getText(_columnIndexOfAnswer)
          val _tmpEaseFactor: Double
          _tmpEaseFactor = _stmt.getDouble(_columnIndexOfEaseFactor)
          val _tmpIntervalDays: Int
          _tmpIntervalDays = _stmt.getLong(_columnIndexOfIntervalDays).toInt()
          val _tmpRepetitions: Int
          _tmpRepetitions = _stmt.getLong(_columnIndexOfRepetitions).toInt()
          val _tmpLapses: Int
          _tmpLapses = _stmt.getLong(_columnIndexOfLapses).toInt()
          val _tmpTotalReviews: Int
          _tmpTotalReviews = _stmt.getLong(_columnIndexOfTotalReviews).toInt()
          val _tmpDueAtMillis: Long
          _tmpDueAtMillis = _stmt.getLong(_columnIndexOfDueAtMillis)
          val _tmpLastReviewedAtMillis: Long?
          if (_stmt.isNull(_columnIndexOfLastReviewedAtMillis)) {
            _tmpLastReviewedAtMillis = null
          } else {
            _tmpLastReviewedAtMillis = _stmt.getLong(_columnIndexOfLastReviewedAtMillis)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = FlashcardEntity(_tmpId,_tmpSubjectId,_tmpChapterId,_tmpQuestion,_tmpAnswer,_tmpEaseFactor,_tmpIntervalDays,_tmpRepetitions,_tmpLapses,_tmpTotalReviews,_tmpDueAtMillis,_tmpLastReviewedAtMillis,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Oldest cards first. Cards of other chapters, and cards with no chapter, are excluded by the
   * equality test.
   */
  public override fun getCardsForChapter(chapterId: Long): Flow<List<FlashcardEntity>> {
    val _sql: String = "SELECT * FROM flashcards WHERE chapterId = ? ORDER BY createdAt"
    return createFlow(__db, false, arrayOf("flashcards")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, chapterId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSubjectId: Int = getColumnIndexOrThrow(_stmt, "subjectId")
        val _columnIndexOfChapterId: Int = getColumnIndexOrThrow(_stmt, "chapterId")
        val _columnIndexOfQuestion: Int = getColumnIndexOrThrow(_stmt, "question")
        val _columnIndexOfAnswer: Int = getColumnIndexOrThrow(_stmt, "answer")
        val _columnIndexOfEaseFactor: Int = getColumnIndexOrThrow(_stmt, "easeFactor")
        val _columnIndexOfIntervalDays: Int = getColumnIndexOrThrow(_stmt, "intervalDays")
        val _columnIndexOfRepetitions: Int = getColumnIndexOrThrow(_stmt, "repetitions")
        val _columnIndexOfLapses: Int = getColumnIndexOrThrow(_stmt, "lapses")
        val _columnIndexOfTotalReviews: Int = getColumnIndexOrThrow(_stmt, "totalReviews")
        val _columnIndexOfDueAtMillis: Int = getColumnIndexOrThrow(_stmt, "dueAtMillis")
        val _columnIndexOfLastReviewedAtMillis: Int = getColumnIndexOrThrow(_stmt, "lastReviewedAtMillis")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<FlashcardEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FlashcardEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSubjectId: Long
          _tmpSubjectId = _stmt.getLong(_columnIndexOfSubjectId)
          val _tmpChapterId: Long?
          if (_stmt.isNull(_columnIndexOfChapterId)) {
            _tmpChapterId = null
          } else {
            _tmpChapterId = _stmt.getLong(_columnIndexOfChapterId)
          }
          val _tmpQuestion: String
          _tmpQuestion = _stmt.getText(_columnIndexOfQuestion)
          val _tmpAnswer: String
          _tmpAnswer = _stmt.getText(_columnIndexOfAnswer)
          val _tmpEaseFactor: Double
          _tmpEaseFactor = _stmt.getDouble(_columnIndexOfEaseFactor)
          val _tmpIntervalDays: Int
          _tmpIntervalDays = _stmt.getLong(_columnIndexOfIntervalDays).toInt()
          val _tmpRepetitions: Int
          _tmpRepetitions = _stmt.getLong(_columnIndexOfRepetitions).toInt()
          val _tmpLapses: Int
          _tmpLapses = _stmt.getLong(_columnIndexOfLapses).toInt()
          val _tmpTotalReviews: Int
          _tmpTotalReviews = _stmt.getLong(_columnIndexOfTotalReviews).toInt()
          val _tmpDueAtMillis: Long
          _tmpDueAtMillis = _stmt.getLong(_columnIndexOfDueAtMillis)
          val _tmpLastReviewedAtMillis: Long?
          if (_stmt.isNull(_columnIndexOfLastReviewedAtMillis)) {
            _tmpLastReviewedAtMillis = null
          } else {
            _tmpLastReviewedAtMillis = _stmt.getLong(_columnIndexOfLastReviewedAtMillis)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = FlashcardEntity(_tmpId,_tmpSubjectId,_tmpChapterId,_tmpQuestion,_tmpAnswer,_tmpEaseFactor,_tmpIntervalDays,_tmpRepetitions,_tmpLapses,_tmpTotalReviews,_tmpDueAtMillis,_tmpLastReviewedAtMillis,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Suspends and runs once on a read-only connection without a transaction (true, false), so later
   * changes to the card are not observed.
   */
  public override suspend fun getCardByIdSync(cardId: Long): FlashcardEntity? {
    val _sql: String = "SELECT * FROM flashcards WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, cardId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSubjectId: Int = getColumnIndexOrThrow(_stmt, "subjectId")
        val _columnIndexOfChapterId: Int = getColumnIndexOrThrow(_stmt, "chapterId")
        val _columnIndexOfQuestion: Int = getColumnIndexOrThrow(_stmt, "question")
        val _columnIndexOfAnswer: Int = getColumnIndexOrThrow(_stmt, "answer")
        val _columnIndexOfEaseFactor: Int = getColumnIndexOrThrow(_stmt, "easeFactor")
        val _columnIndexOfIntervalDays: Int = getColumnIndexOrThrow(_stmt, "intervalDays")
        val _columnIndexOfRepetitions: Int = getColumnIndexOrThrow(_stmt, "repetitions")
        val _columnIndexOfLapses: Int = getColumnIndexOrThrow(_stmt, "lapses")
        val _columnIndexOfTotalReviews: Int = getColumnIndexOrThrow(_stmt, "totalReviews")
        val _columnIndexOfDueAtMillis: Int = getColumnIndexOrThrow(_stmt, "dueAtMillis")
        val _columnIndexOfLastReviewedAtMillis: Int = getColumnIndexOrThrow(_stmt, "lastReviewedAtMillis")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: FlashcardEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSubjectId: Long
          _tmpSubjectId = _stmt.getLong(_columnIndexOfSubjectId)
          val _tmpChapterId: Long?
          if (_stmt.isNull(_columnIndexOfChapterId)) {
            _tmpChapterId = null
          } else {
            _tmpChapterId = _stmt.getLong(_columnIndexOfChapterId)
          }
          val _tmpQuestion: String
          _tmpQuestion = _stmt.getText(_columnIndexOfQuestion)
          val _tmpAnswer: String
          _tmpAnswer = _stmt.getText(_columnIndexOfAnswer)
          val _tmpEaseFactor: Double
          _tmpEaseFactor = _stmt.getDouble(_columnIndexOfEaseFactor)
          val _tmpIntervalDays: Int
          _tmpIntervalDays = _stmt.getLong(_columnIndexOfIntervalDays).toInt()
          val _tmpRepetitions: Int
          _tmpRepetitions = _stmt.getLong(_columnIndexOfRepetitions).toInt()
          val _tmpLapses: Int
          _tmpLapses = _stmt.getLong(_columnIndexOfLapses).toInt()
          val _tmpTotalReviews: Int
          _tmpTotalReviews = _stmt.getLong(_columnIndexOfTotalReviews).toInt()
          val _tmpDueAtMillis: Long
          _tmpDueAtMillis = _stmt.getLong(_columnIndexOfDueAtMillis)
          val _tmpLastReviewedAtMillis: Long?
          if (_stmt.isNull(_columnIndexOfLastReviewedAtMillis)) {
            _tmpLastReviewedAtMillis = null
          } else {
            _tmpLastReviewedAtMillis = _stmt.getLong(_columnIndexOfLastReviewedAtMillis)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _result = FlashcardEntity(_tmpId,_tmpSubjectId,_tmpChapterId,_tmpQuestion,_tmpAnswer,_tmpEaseFactor,_tmpIntervalDays,_tmpRepetitions,_tmpLapses,_tmpTotalReviews,_tmpDueAtMillis,_tmpLastReviewedAtMillis,_tmpCreatedAt)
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
   * Emits the number of due cards, using the same inclusive test as `getDueCards`. It re-runs on
   * every write to `flashcards`, but like the due lists it keeps the `nowMillis` it was built
   * with.
   */
  public override fun countDue(nowMillis: Long): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM flashcards WHERE dueAtMillis <= ?"
    return createFlow(__db, false, arrayOf("flashcards")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, nowMillis)
        val _result: Int
        // COUNT(*) without GROUP BY returns exactly one row even when nothing matches, and that
        // row holds 0. The else branch is a fallback that also yields 0.
        if (_stmt.step()) {
          // Column 0 is the only column, the count. It is narrowed with `toInt`, so the result is
          // exact only up to `Int.MAX_VALUE` rows.
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read on a read-only connection. There is no ORDER BY, so the order of the ids is
   * whatever SQLite returns, and an unknown subject yields an empty list.
   */
  public override suspend fun getCardIdsForSubject(subjectId: Long): List<Long> {
    val _sql: String = "SELECT id FROM flashcards WHERE subjectId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, subjectId)
        val _result: MutableList<Long> = mutableListOf()
        while (_stmt.step()) {
          val _item: Long
          // Column 0 is `id`, the only selected column, so no name lookup is needed.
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
   * Runs in a write transaction. Deleting an id that is not present removes nothing and raises no
   * error, since the result of `step` is not checked. The write still makes every open `Flow` from
   * this DAO run its query again.
   */
  public override suspend fun deleteCard(cardId: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM flashcards WHERE id = ?"
    // `use` closes the statement whether `step` finishes or throws.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, cardId)
      _stmt.step()
    }
  }

  /**
   * Has no WHERE clause, so every row is removed in one transaction. Open list flows then emit
   * empty lists, and `countDue` emits 0.
   */
  public override suspend fun deleteAllCards(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM flashcards"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Returns an empty list: every column read or bound here goes through `bindLong`, `bindDouble`,
   * `bindText` or the matching getter, with no type converter involved.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
