package com.meltaza.studymate.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.meltaza.studymate.data.local.entity.StudySessionEntity
import com.meltaza.studymate.data.local.model.PopulatedSession

import javax.`annotation`.processing.Generated

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class StudySessionDao_Impl(
  __db: RoomDatabase,
) : StudySessionDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfStudySessionEntity: EntityInsertAdapter<StudySessionEntity>

  private val __updateAdapterOfStudySessionEntity: EntityDeleteOrUpdateAdapter<StudySessionEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfStudySessionEntity = object : EntityInsertAdapter<StudySessionEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `study_sessions` (`id`,`subjectId`,`chapterId`,`startPage`,`endPage`,`pagesRead`,`durationMinutes`,`dateMillis`,`note`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: StudySessionEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.subjectId)
        val _tmpChapterId: Long? = entity.chapterId
        if (_tmpChapterId == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpChapterId)
        }
        statement.bindLong(4, entity.startPage.toLong())
        statement.bindLong(5, entity.endPage.toLong())
        statement.bindLong(6, entity.pagesRead.toLong())
        statement.bindLong(7, entity.durationMinutes.toLong())
        statement.bindLong(8, entity.dateMillis)
        statement.bindText(9, entity.note)
        statement.bindLong(10, entity.createdAt)
      }
    }
    this.__updateAdapterOfStudySessionEntity = object :
        EntityDeleteOrUpdateAdapter<StudySessionEntity>() {
      protected override fun createQuery(): String = "UPDATE OR ABORT `study_sessions` SET `id` = ?,`subjectId` = ?,`chapterId` = ?,`startPage` = ?,`endPage` = ?,`pagesRead` = ?,`durationMinutes` = ?,`dateMillis` = ?,`note` = ?,`createdAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: StudySessionEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.subjectId)
        val _tmpChapterId: Long? = entity.chapterId
        if (_tmpChapterId == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpChapterId)
        }
        statement.bindLong(4, entity.startPage.toLong())
        statement.bindLong(5, entity.endPage.toLong())
        statement.bindLong(6, entity.pagesRead.toLong())
        statement.bindLong(7, entity.durationMinutes.toLong())
        statement.bindLong(8, entity.dateMillis)
        statement.bindText(9, entity.note)
        statement.bindLong(10, entity.createdAt)
        statement.bindLong(11, entity.id)
      }
    }
  }

  public override suspend fun insertSession(session: StudySessionEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfStudySessionEntity.insertAndReturnId(_connection, session)
    _result
  }

  public override suspend fun insertSessions(sessions: List<StudySessionEntity>): List<Long> = performSuspending(__db, false, true) { _connection ->
    val _result: List<Long> = __insertAdapterOfStudySessionEntity.insertAndReturnIdsList(_connection, sessions)
    _result
  }

  public override suspend fun updateSession(session: StudySessionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfStudySessionEntity.handle(_connection, session)
  }

  public override fun getAllPopulatedSessions(): Flow<List<PopulatedSession>> {
    val _sql: String = """
        SELECT s.*, 
               sub.name AS subjectName, 
               sub.colorHex AS subjectColorHex, 
               sub.bookTitle AS bookTitle,
               c.chapterNumber AS chapterNumber, 
               c.title AS chapterTitle
        FROM study_sessions s
        LEFT JOIN subjects sub ON s.subjectId = sub.id
        LEFT JOIN chapters c ON s.chapterId = c.id
        ORDER BY s.dateMillis DESC, s.createdAt DESC
    """.trimIndent()
    return createFlow(__db, false, arrayOf("study_sessions", "subjects", "chapters")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSubjectId: Int = getColumnIndexOrThrow(_stmt, "subjectId")
        val _columnIndexOfChapterId: Int = getColumnIndexOrThrow(_stmt, "chapterId")
        val _columnIndexOfStartPage: Int = getColumnIndexOrThrow(_stmt, "startPage")
        val _columnIndexOfEndPage: Int = getColumnIndexOrThrow(_stmt, "endPage")
        val _columnIndexOfPagesRead: Int = getColumnIndexOrThrow(_stmt, "pagesRead")
        val _columnIndexOfDurationMinutes: Int = getColumnIndexOrThrow(_stmt, "durationMinutes")
        val _columnIndexOfDateMillis: Int = getColumnIndexOrThrow(_stmt, "dateMillis")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSubjectName: Int = getColumnIndexOrThrow(_stmt, "subjectName")
        val _columnIndexOfSubjectColorHex: Int = getColumnIndexOrThrow(_stmt, "subjectColorHex")
        val _columnIndexOfBookTitle: Int = getColumnIndexOrThrow(_stmt, "bookTitle")
        val _columnIndexOfChapterNumber: Int = getColumnIndexOrThrow(_stmt, "chapterNumber")
        val _columnIndexOfChapterTitle: Int = getColumnIndexOrThrow(_stmt, "chapterTitle")
        val _result: ArrayList<PopulatedSession> = ArrayList<PopulatedSession>()
        while (_stmt.step()) {
          val _tmpSubjectName: String?
          if (_stmt.isNull(_columnIndexOfSubjectName)) {
            _tmpSubjectName = null
          } else {
            _tmpSubjectName = _stmt.getText(_columnIndexOfSubjectName)
          }
          val _tmpSubjectColorHex: String?
          if (_stmt.isNull(_columnIndexOfSubjectColorHex)) {
            _tmpSubjectColorHex = null
          } else {
            _tmpSubjectColorHex = _stmt.getText(_columnIndexOfSubjectColorHex)
          }
          val _tmpBookTitle: String?
          if (_stmt.isNull(_columnIndexOfBookTitle)) {
            _tmpBookTitle = null
          } else {
            _tmpBookTitle = _stmt.getText(_columnIndexOfBookTitle)
          }
          val _tmpChapterNumber: Int?
          if (_stmt.isNull(_columnIndexOfChapterNumber)) {
            _tmpChapterNumber = null
          } else {
            _tmpChapterNumber = _stmt.getLong(_columnIndexOfChapterNumber).toInt()
          }
          val _tmpChapterTitle: String?
          if (_stmt.isNull(_columnIndexOfChapterTitle)) {
            _tmpChapterTitle = null
          } else {
            _tmpChapterTitle = _stmt.getText(_columnIndexOfChapterTitle)
          }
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
          val _tmpStartPage: Int
          _tmpStartPage = _stmt.getLong(_columnIndexOfStartPage).toInt()
          val _tmpEndPage: Int
          _tmpEndPage = _stmt.getLong(_columnIndexOfEndPage).toInt()
          val _tmpPagesRead: Int
          _tmpPagesRead = _stmt.getLong(_columnIndexOfPagesRead).toInt()
          val _tmpDurationMinutes: Int
          _tmpDurationMinutes = _stmt.getLong(_columnIndexOfDurationMinutes).toInt()
          val _tmpDateMillis: Long
          _tmpDateMillis = _stmt.getLong(_columnIndexOfDateMillis)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSession: StudySessionEntity = StudySessionEntity(_tmpId,_tmpSubjectId,_tmpChapterId,_tmpStartPage,_tmpEndPage,_tmpPagesRead,_tmpDurationMinutes,_tmpDateMillis,_tmpNote,_tmpCreatedAt)
          val _item: PopulatedSession = PopulatedSession(_tmpSession,_tmpSubjectName,_tmpSubjectColorHex,_tmpBookTitle,_tmpChapterNumber,_tmpChapterTitle)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getPopulatedSessionsForSubject(subjectId: Long): Flow<List<PopulatedSession>> {
    val _sql: String = """
        SELECT s.*, 
               sub.name AS subjectName, 
               sub.colorHex AS subjectColorHex, 
               sub.bookTitle AS bookTitle,
               c.chapterNumber AS chapterNumber, 
               c.title AS chapterTitle
        FROM study_sessions s
        LEFT JOIN subjects sub ON s.subjectId = sub.id
        LEFT JOIN chapters c ON s.chapterId = c.id
        WHERE s.subjectId = ?
        ORDER BY s.dateMillis DESC, s.createdAt DESC
    """.trimIndent()
    return createFlow(__db, false, arrayOf("study_sessions", "subjects", "chapters")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, subjectId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSubjectId: Int = getColumnIndexOrThrow(_stmt, "subjectId")
        val _columnIndexOfChapterId: Int = getColumnIndexOrThrow(_stmt, "chapterId")
        val _columnIndexOfStartPage: Int = getColumnIndexOrThrow(_stmt, "startPage")
        val _columnIndexOfEndPage: Int = getColumnIndexOrThrow(_stmt, "endPage")
        val _columnIndexOfPagesRead: Int = getColumnIndexOrThrow(_stmt, "pagesRead")
        val _columnIndexOfDurationMinutes: Int = getColumnIndexOrThrow(_stmt, "durationMinutes")
        val _columnIndexOfDateMillis: Int = getColumnIndexOrThrow(_stmt, "dateMillis")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSubjectName: Int = getColumnIndexOrThrow(_stmt, "subjectName")
        val _columnIndexOfSubjectColorHex: Int = getColumnIndexOrThrow(_stmt, "subjectColorHex")
        val _columnIndexOfBookTitle: Int = getColumnIndexOrThrow(_stmt, "bookTitle")
        val _columnIndexOfChapterNumber: Int = getColumnIndexOrThrow(_stmt, "chapterNumber")
        val _columnIndexOfChapterTitle: Int = getColumnIndexOrThrow(_stmt, "chapterTitle")
        val _result: ArrayList<PopulatedSession> = ArrayList<PopulatedSession>()
        while (_stmt.step()) {
          val _tmpSubjectName: String?
          if (_stmt.isNull(_columnIndexOfSubjectName)) {
            _tmpSubjectName = null
          } else {
            _tmpSubjectName = _stmt.getText(_columnIndexOfSubjectName)
          }
          val _tmpSubjectColorHex: String?
          if (_stmt.isNull(_columnIndexOfSubjectColorHex)) {
            _tmpSubjectColorHex = null
          } else {
            _tmpSubjectColorHex = _stmt.getText(_columnIndexOfSubjectColorHex)
          }
          val _tmpBookTitle: String?
          if (_stmt.isNull(_columnIndexOfBookTitle)) {
            _tmpBookTitle = null
          } else {
            _tmpBookTitle = _stmt.getText(_columnIndexOfBookTitle)
          }
          val _tmpChapterNumber: Int?
          if (_stmt.isNull(_columnIndexOfChapterNumber)) {
            _tmpChapterNumber = null
          } else {
            _tmpChapterNumber = _stmt.getLong(_columnIndexOfChapterNumber).toInt()
          }
          val _tmpChapterTitle: String?
          if (_stmt.isNull(_columnIndexOfChapterTitle)) {
            _tmpChapterTitle = null
          } else {
            _tmpChapterTitle = _stmt.getText(_columnIndexOfChapterTitle)
          }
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
          val _tmpStartPage: Int
          _tmpStartPage = _stmt.getLong(_columnIndexOfStartPage).toInt()
          val _tmpEndPage: Int
          _tmpEndPage = _stmt.getLong(_columnIndexOfEndPage).toInt()
          val _tmpPagesRead: Int
          _tmpPagesRead = _stmt.getLong(_columnIndexOfPagesRead).toInt()
          val _tmpDurationMinutes: Int
          _tmpDurationMinutes = _stmt.getLong(_columnIndexOfDurationMinutes).toInt()
          val _tmpDateMillis: Long
          _tmpDateMillis = _stmt.getLong(_columnIndexOfDateMillis)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSession: StudySessionEntity = StudySessionEntity(_tmpId,_tmpSubjectId,_tmpChapterId,_tmpStartPage,_tmpEndPage,_tmpPagesRead,_tmpDurationMinutes,_tmpDateMillis,_tmpNote,_tmpCreatedAt)
          val _item: PopulatedSession = PopulatedSession(_tmpSession,_tmpSubjectName,_tmpSubjectColorHex,_tmpBookTitle,_tmpChapterNumber,_tmpChapterTitle)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getSessionsForDay(startOfDayMillis: Long, endOfDayMillis: Long): Flow<List<PopulatedSession>> {
    val _sql: String = """
        SELECT s.*, 
               sub.name AS subjectName, 
               sub.colorHex AS subjectColorHex, 
               sub.bookTitle AS bookTitle,
               c.chapterNumber AS chapterNumber, 
               c.title AS chapterTitle
        FROM study_sessions s
        LEFT JOIN subjects sub ON s.subjectId = sub.id
        LEFT JOIN chapters c ON s.chapterId = c.id
        WHERE s.dateMillis >= ? AND s.dateMillis <= ?
        ORDER BY s.dateMillis DESC, s.createdAt DESC
    """.trimIndent()
    return createFlow(__db, false, arrayOf("study_sessions", "subjects", "chapters")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startOfDayMillis)
        _argIndex = 2
        _stmt.bindLong(_argIndex, endOfDayMillis)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSubjectId: Int = getColumnIndexOrThrow(_stmt, "subjectId")
        val _columnIndexOfChapterId: Int = getColumnIndexOrThrow(_stmt, "chapterId")
        val _columnIndexOfStartPage: Int = getColumnIndexOrThrow(_stmt, "startPage")
        val _columnIndexOfEndPage: Int = getColumnIndexOrThrow(_stmt, "endPage")
        val _columnIndexOfPagesRead: Int = getColumnIndexOrThrow(_stmt, "pagesRead")
        val _columnIndexOfDurationMinutes: Int = getColumnIndexOrThrow(_stmt, "durationMinutes")
        val _columnIndexOfDateMillis: Int = getColumnIndexOrThrow(_stmt, "dateMillis")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSubjectName: Int = getColumnIndexOrThrow(_stmt, "subjectName")
        val _columnIndexOfSubjectColorHex: Int = getColumnIndexOrThrow(_stmt, "subjectColorHex")
        val _columnIndexOfBookTitle: Int = getColumnIndexOrThrow(_stmt, "bookTitle")
        val _columnIndexOfChapterNumber: Int = getColumnIndexOrThrow(_stmt, "chapterNumber")
        val _columnIndexOfChapterTitle: Int = getColumnIndexOrThrow(_stmt, "chapterTitle")
        val _result: ArrayList<PopulatedSession> = ArrayList<PopulatedSession>()
        while (_stmt.step()) {
          val _tmpSubjectName: String?
          if (_stmt.isNull(_columnIndexOfSubjectName)) {
            _tmpSubjectName = null
          } else {
            _tmpSubjectName = _stmt.getText(_columnIndexOfSubjectName)
          }
          val _tmpSubjectColorHex: String?
          if (_stmt.isNull(_columnIndexOfSubjectColorHex)) {
            _tmpSubjectColorHex = null
          } else {
            _tmpSubjectColorHex = _stmt.getText(_columnIndexOfSubjectColorHex)
          }
          val _tmpBookTitle: String?
          if (_stmt.isNull(_columnIndexOfBookTitle)) {
            _tmpBookTitle = null
          } else {
            _tmpBookTitle = _stmt.getText(_columnIndexOfBookTitle)
          }
          val _tmpChapterNumber: Int?
          if (_stmt.isNull(_columnIndexOfChapterNumber)) {
            _tmpChapterNumber = null
          } else {
            _tmpChapterNumber = _stmt.getLong(_columnIndexOfChapterNumber).toInt()
          }
          val _tmpChapterTitle: String?
          if (_stmt.isNull(_columnIndexOfChapterTitle)) {
            _tmpChapterTitle = null
          } else {
            _tmpChapterTitle = _stmt.getText(_columnIndexOfChapterTitle)
          }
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
          val _tmpStartPage: Int
          _tmpStartPage = _stmt.getLong(_columnIndexOfStartPage).toInt()
          val _tmpEndPage: Int
          _tmpEndPage = _stmt.getLong(_columnIndexOfEndPage).toInt()
          val _tmpPagesRead: Int
          _tmpPagesRead = _stmt.getLong(_columnIndexOfPagesRead).toInt()
          val _tmpDurationMinutes: Int
          _tmpDurationMinutes = _stmt.getLong(_columnIndexOfDurationMinutes).toInt()
          val _tmpDateMillis: Long
          _tmpDateMillis = _stmt.getLong(_columnIndexOfDateMillis)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSession: StudySessionEntity = StudySessionEntity(_tmpId,_tmpSubjectId,_tmpChapterId,_tmpStartPage,_tmpEndPage,_tmpPagesRead,_tmpDurationMinutes,_tmpDateMillis,_tmpNote,_tmpCreatedAt)
          val _item: PopulatedSession = PopulatedSession(_tmpSession,_tmpSubjectName,_tmpSubjectColorHex,_tmpBookTitle,_tmpChapterNumber,_tmpChapterTitle)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getSessionIdsForSubject(subjectId: Long): List<Long> {
    val _sql: String = "SELECT id FROM study_sessions WHERE subjectId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, subjectId)
        val _result: ArrayList<Long> = ArrayList<Long>()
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

  public override fun getAllSessionsRaw(): Flow<List<StudySessionEntity>> {
    val _sql: String = "SELECT * FROM study_sessions ORDER BY dateMillis ASC"
    return createFlow(__db, false, arrayOf("study_sessions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSubjectId: Int = getColumnIndexOrThrow(_stmt, "subjectId")
        val _columnIndexOfChapterId: Int = getColumnIndexOrThrow(_stmt, "chapterId")
        val _columnIndexOfStartPage: Int = getColumnIndexOrThrow(_stmt, "startPage")
        val _columnIndexOfEndPage: Int = getColumnIndexOrThrow(_stmt, "endPage")
        val _columnIndexOfPagesRead: Int = getColumnIndexOrThrow(_stmt, "pagesRead")
        val _columnIndexOfDurationMinutes: Int = getColumnIndexOrThrow(_stmt, "durationMinutes")
        val _columnIndexOfDateMillis: Int = getColumnIndexOrThrow(_stmt, "dateMillis")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: ArrayList<StudySessionEntity> = ArrayList<StudySessionEntity>()
        while (_stmt.step()) {
          val _item: StudySessionEntity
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
          val _tmpStartPage: Int
          _tmpStartPage = _stmt.getLong(_columnIndexOfStartPage).toInt()
          val _tmpEndPage: Int
          _tmpEndPage = _stmt.getLong(_columnIndexOfEndPage).toInt()
          val _tmpPagesRead: Int
          _tmpPagesRead = _stmt.getLong(_columnIndexOfPagesRead).toInt()
          val _tmpDurationMinutes: Int
          _tmpDurationMinutes = _stmt.getLong(_columnIndexOfDurationMinutes).toInt()
          val _tmpDateMillis: Long
          _tmpDateMillis = _stmt.getLong(_columnIndexOfDateMillis)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = StudySessionEntity(_tmpId,_tmpSubjectId,_tmpChapterId,_tmpStartPage,_tmpEndPage,_tmpPagesRead,_tmpDurationMinutes,_tmpDateMillis,_tmpNote,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllSessionsRawSync(): List<StudySessionEntity> {
    val _sql: String = "SELECT * FROM study_sessions ORDER BY dateMillis ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSubjectId: Int = getColumnIndexOrThrow(_stmt, "subjectId")
        val _columnIndexOfChapterId: Int = getColumnIndexOrThrow(_stmt, "chapterId")
        val _columnIndexOfStartPage: Int = getColumnIndexOrThrow(_stmt, "startPage")
        val _columnIndexOfEndPage: Int = getColumnIndexOrThrow(_stmt, "endPage")
        val _columnIndexOfPagesRead: Int = getColumnIndexOrThrow(_stmt, "pagesRead")
        val _columnIndexOfDurationMinutes: Int = getColumnIndexOrThrow(_stmt, "durationMinutes")
        val _columnIndexOfDateMillis: Int = getColumnIndexOrThrow(_stmt, "dateMillis")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: ArrayList<StudySessionEntity> = ArrayList<StudySessionEntity>()
        while (_stmt.step()) {
          val _item: StudySessionEntity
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
          val _tmpStartPage: Int
          _tmpStartPage = _stmt.getLong(_columnIndexOfStartPage).toInt()
          val _tmpEndPage: Int
          _tmpEndPage = _stmt.getLong(_columnIndexOfEndPage).toInt()
          val _tmpPagesRead: Int
          _tmpPagesRead = _stmt.getLong(_columnIndexOfPagesRead).toInt()
          val _tmpDurationMinutes: Int
          _tmpDurationMinutes = _stmt.getLong(_columnIndexOfDurationMinutes).toInt()
          val _tmpDateMillis: Long
          _tmpDateMillis = _stmt.getLong(_columnIndexOfDateMillis)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = StudySessionEntity(_tmpId,_tmpSubjectId,_tmpChapterId,_tmpStartPage,_tmpEndPage,_tmpPagesRead,_tmpDurationMinutes,_tmpDateMillis,_tmpNote,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getSessionByIdSync(sessionId: Long): StudySessionEntity? {
    val _sql: String = "SELECT * FROM study_sessions WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, sessionId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSubjectId: Int = getColumnIndexOrThrow(_stmt, "subjectId")
        val _columnIndexOfChapterId: Int = getColumnIndexOrThrow(_stmt, "chapterId")
        val _columnIndexOfStartPage: Int = getColumnIndexOrThrow(_stmt, "startPage")
        val _columnIndexOfEndPage: Int = getColumnIndexOrThrow(_stmt, "endPage")
        val _columnIndexOfPagesRead: Int = getColumnIndexOrThrow(_stmt, "pagesRead")
        val _columnIndexOfDurationMinutes: Int = getColumnIndexOrThrow(_stmt, "durationMinutes")
        val _columnIndexOfDateMillis: Int = getColumnIndexOrThrow(_stmt, "dateMillis")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: StudySessionEntity?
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
          val _tmpStartPage: Int
          _tmpStartPage = _stmt.getLong(_columnIndexOfStartPage).toInt()
          val _tmpEndPage: Int
          _tmpEndPage = _stmt.getLong(_columnIndexOfEndPage).toInt()
          val _tmpPagesRead: Int
          _tmpPagesRead = _stmt.getLong(_columnIndexOfPagesRead).toInt()
          val _tmpDurationMinutes: Int
          _tmpDurationMinutes = _stmt.getLong(_columnIndexOfDurationMinutes).toInt()
          val _tmpDateMillis: Long
          _tmpDateMillis = _stmt.getLong(_columnIndexOfDateMillis)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _result = StudySessionEntity(_tmpId,_tmpSubjectId,_tmpChapterId,_tmpStartPage,_tmpEndPage,_tmpPagesRead,_tmpDurationMinutes,_tmpDateMillis,_tmpNote,_tmpCreatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteSession(sessionId: Long): Int {
    val _sql: String = "DELETE FROM study_sessions WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, sessionId)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAllSessions(): Int {
    val _sql: String = "DELETE FROM study_sessions"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
