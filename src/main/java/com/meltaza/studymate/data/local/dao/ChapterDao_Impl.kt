package com.meltaza.studymate.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.meltaza.studymate.data.local.entity.ChapterEntity

import javax.`annotation`.processing.Generated

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ChapterDao_Impl(
  __db: RoomDatabase,
) : ChapterDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfChapterEntity: EntityInsertAdapter<ChapterEntity>

  private val __updateAdapterOfChapterEntity: EntityDeleteOrUpdateAdapter<ChapterEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfChapterEntity = object : EntityInsertAdapter<ChapterEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `chapters` (`id`,`subjectId`,`chapterNumber`,`title`,`startPage`,`endPage`,`isCompleted`,`currentPage`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ChapterEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.subjectId)
        statement.bindLong(3, entity.chapterNumber.toLong())
        statement.bindText(4, entity.title)
        statement.bindLong(5, entity.startPage.toLong())
        statement.bindLong(6, entity.endPage.toLong())
        val _tmp: Int = if (entity.isCompleted) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        statement.bindLong(8, entity.currentPage.toLong())
      }
    }
    this.__updateAdapterOfChapterEntity = object : EntityDeleteOrUpdateAdapter<ChapterEntity>() {
      protected override fun createQuery(): String = "UPDATE OR ABORT `chapters` SET `id` = ?,`subjectId` = ?,`chapterNumber` = ?,`title` = ?,`startPage` = ?,`endPage` = ?,`isCompleted` = ?,`currentPage` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ChapterEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.subjectId)
        statement.bindLong(3, entity.chapterNumber.toLong())
        statement.bindText(4, entity.title)
        statement.bindLong(5, entity.startPage.toLong())
        statement.bindLong(6, entity.endPage.toLong())
        val _tmp: Int = if (entity.isCompleted) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        statement.bindLong(8, entity.currentPage.toLong())
        statement.bindLong(9, entity.id)
      }
    }
  }

  public override fun getChaptersForSubject(subjectId: Long): Flow<List<ChapterEntity>> {
    val _sql: String = "SELECT * FROM chapters WHERE subjectId = ? ORDER BY id ASC"
    return createFlow(__db, false, arrayOf("chapters")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, subjectId)
        val _result: ArrayList<ChapterEntity> = ArrayList<ChapterEntity>()
        while (_stmt.step()) {
          val _item: ChapterEntity
          _item = __entityStatementConverter_comMeltazaStudymateDataLocalEntityChapterEntity(_stmt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getChapterById(chapterId: Long): ChapterEntity? {
    val _sql: String = "SELECT * FROM chapters WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, chapterId)
        val _result: ChapterEntity?
        if (_stmt.step()) {
          _result = __entityStatementConverter_comMeltazaStudymateDataLocalEntityChapterEntity(_stmt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getChaptersForSubjectSync(subjectId: Long): List<ChapterEntity> {
    val _sql: String = "SELECT * FROM chapters WHERE subjectId = ? ORDER BY id ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, subjectId)
        val _result: ArrayList<ChapterEntity> = ArrayList<ChapterEntity>()
        while (_stmt.step()) {
          val _item: ChapterEntity
          _item = __entityStatementConverter_comMeltazaStudymateDataLocalEntityChapterEntity(_stmt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun insertChapter(chapter: ChapterEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfChapterEntity.insertAndReturnId(_connection, chapter)
    _result
  }

  public override suspend fun insertChapters(chapters: List<ChapterEntity>): List<Long> = performSuspending(__db, false, true) { _connection ->
    val _result: List<Long> = __insertAdapterOfChapterEntity.insertAndReturnIdsList(_connection, chapters)
    _result
  }

  public override suspend fun updateChapter(chapter: ChapterEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfChapterEntity.handle(_connection, chapter)
  }

  public override suspend fun updateChapterProgress(chapterId: Long, currentPage: Int, isCompleted: Boolean): Int {
    val _sql: String = "UPDATE chapters SET currentPage = ?, isCompleted = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, currentPage.toLong())
        _argIndex = 2
        val _tmp: Int = if (isCompleted) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, chapterId)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteChapter(chapterId: Long): Int {
    val _sql: String = "DELETE FROM chapters WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, chapterId)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteChaptersForSubject(subjectId: Long): Int {
    val _sql: String = "DELETE FROM chapters WHERE subjectId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, subjectId)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAllChapters(): Int {
    val _sql: String = "DELETE FROM chapters"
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

  public override suspend fun getChapterIdsForSubject(subjectId: Long): List<Long> {
    val _sql: String = "SELECT id FROM chapters WHERE subjectId = ?"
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

  private fun __entityStatementConverter_comMeltazaStudymateDataLocalEntityChapterEntity(statement: SQLiteStatement): ChapterEntity {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
    val _columnIndexOfSubjectId: Int = getColumnIndexOrThrow(statement, "subjectId")
    val _columnIndexOfChapterNumber: Int = getColumnIndexOrThrow(statement, "chapterNumber")
    val _columnIndexOfTitle: Int = getColumnIndexOrThrow(statement, "title")
    val _columnIndexOfStartPage: Int = getColumnIndexOrThrow(statement, "startPage")
    val _columnIndexOfEndPage: Int = getColumnIndexOrThrow(statement, "endPage")
    val _columnIndexOfIsCompleted: Int = getColumnIndexOrThrow(statement, "isCompleted")
    val _columnIndexOfCurrentPage: Int = getColumnIndexOrThrow(statement, "currentPage")
    val _tmpId: Long
    _tmpId = statement.getLong(_columnIndexOfId)
    val _tmpSubjectId: Long
    _tmpSubjectId = statement.getLong(_columnIndexOfSubjectId)
    val _tmpChapterNumber: Int
    _tmpChapterNumber = statement.getLong(_columnIndexOfChapterNumber).toInt()
    val _tmpTitle: String
    _tmpTitle = statement.getText(_columnIndexOfTitle)
    val _tmpStartPage: Int
    _tmpStartPage = statement.getLong(_columnIndexOfStartPage).toInt()
    val _tmpEndPage: Int
    _tmpEndPage = statement.getLong(_columnIndexOfEndPage).toInt()
    val _tmpIsCompleted: Boolean
    _tmpIsCompleted = statement.getLong(_columnIndexOfIsCompleted).toInt() != 0
    val _tmpCurrentPage: Int
    _tmpCurrentPage = statement.getLong(_columnIndexOfCurrentPage).toInt()
    return ChapterEntity(_tmpId,_tmpSubjectId,_tmpChapterNumber,_tmpTitle,_tmpStartPage,_tmpEndPage,_tmpIsCompleted,_tmpCurrentPage)
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
