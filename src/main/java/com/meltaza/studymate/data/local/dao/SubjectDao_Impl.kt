package com.meltaza.studymate.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.meltaza.studymate.data.local.entity.SubjectEntity

import javax.`annotation`.processing.Generated

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class SubjectDao_Impl(
  __db: RoomDatabase,
) : SubjectDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfSubjectEntity: EntityInsertAdapter<SubjectEntity>

  private val __updateAdapterOfSubjectEntity: EntityDeleteOrUpdateAdapter<SubjectEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfSubjectEntity = object : EntityInsertAdapter<SubjectEntity>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `subjects` (`id`,`name`,`bookTitle`,`author`,`colorHex`,`iconName`,`startPage`,`totalPages`,`currentPage`,`isCompleted`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SubjectEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.bookTitle)
        statement.bindText(4, entity.author)
        statement.bindText(5, entity.colorHex)
        statement.bindText(6, entity.iconName)
        statement.bindLong(7, entity.startPage.toLong())
        statement.bindLong(8, entity.totalPages.toLong())
        statement.bindLong(9, entity.currentPage.toLong())
        val _tmp: Int = if (entity.isCompleted) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        statement.bindLong(11, entity.createdAt)
      }
    }
    this.__updateAdapterOfSubjectEntity = object : EntityDeleteOrUpdateAdapter<SubjectEntity>() {
      protected override fun createQuery(): String = "UPDATE OR ABORT `subjects` SET `id` = ?,`name` = ?,`bookTitle` = ?,`author` = ?,`colorHex` = ?,`iconName` = ?,`startPage` = ?,`totalPages` = ?,`currentPage` = ?,`isCompleted` = ?,`createdAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SubjectEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.bookTitle)
        statement.bindText(4, entity.author)
        statement.bindText(5, entity.colorHex)
        statement.bindText(6, entity.iconName)
        statement.bindLong(7, entity.startPage.toLong())
        statement.bindLong(8, entity.totalPages.toLong())
        statement.bindLong(9, entity.currentPage.toLong())
        val _tmp: Int = if (entity.isCompleted) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        statement.bindLong(11, entity.createdAt)
        statement.bindLong(12, entity.id)
      }
    }
  }

  public override fun getAllSubjects(): Flow<List<SubjectEntity>> {
    val _sql: String = "SELECT * FROM subjects ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("subjects")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: ArrayList<SubjectEntity> = ArrayList<SubjectEntity>()
        while (_stmt.step()) {
          val _item: SubjectEntity
          _item = __entityStatementConverter_comMeltazaStudymateDataLocalEntitySubjectEntity(_stmt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllSubjectsSync(): List<SubjectEntity> {
    val _sql: String = "SELECT * FROM subjects"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: ArrayList<SubjectEntity> = ArrayList<SubjectEntity>()
        while (_stmt.step()) {
          val _item: SubjectEntity
          _item = __entityStatementConverter_comMeltazaStudymateDataLocalEntitySubjectEntity(_stmt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getSubjectByIdSync(subjectId: Long): SubjectEntity? {
    val _sql: String = "SELECT * FROM subjects WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, subjectId)
        val _result: SubjectEntity?
        if (_stmt.step()) {
          _result = __entityStatementConverter_comMeltazaStudymateDataLocalEntitySubjectEntity(_stmt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getSubjectById(subjectId: Long): Flow<SubjectEntity?> {
    val _sql: String = "SELECT * FROM subjects WHERE id = ?"
    return createFlow(__db, false, arrayOf("subjects")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, subjectId)
        val _result: SubjectEntity?
        if (_stmt.step()) {
          _result = __entityStatementConverter_comMeltazaStudymateDataLocalEntitySubjectEntity(_stmt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun insertSubject(subject: SubjectEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfSubjectEntity.insertAndReturnId(_connection, subject)
    _result
  }

  public override suspend fun updateSubject(subject: SubjectEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfSubjectEntity.handle(_connection, subject)
  }

  public override suspend fun updateSubjectProgress(subjectId: Long, currentPage: Int, isCompleted: Boolean): Int {
    val _sql: String = "UPDATE subjects SET currentPage = ?, isCompleted = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, currentPage.toLong())
        _argIndex = 2
        val _tmp: Int = if (isCompleted) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, subjectId)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteSubject(subjectId: Long): Int {
    val _sql: String = "DELETE FROM subjects WHERE id = ?"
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

  public override suspend fun deleteAllSubjects(): Int {
    val _sql: String = "DELETE FROM subjects"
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

  private fun __entityStatementConverter_comMeltazaStudymateDataLocalEntitySubjectEntity(statement: SQLiteStatement): SubjectEntity {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(statement, "name")
    val _columnIndexOfBookTitle: Int = getColumnIndexOrThrow(statement, "bookTitle")
    val _columnIndexOfAuthor: Int = getColumnIndexOrThrow(statement, "author")
    val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(statement, "colorHex")
    val _columnIndexOfIconName: Int = getColumnIndexOrThrow(statement, "iconName")
    val _columnIndexOfStartPage: Int = getColumnIndexOrThrow(statement, "startPage")
    val _columnIndexOfTotalPages: Int = getColumnIndexOrThrow(statement, "totalPages")
    val _columnIndexOfCurrentPage: Int = getColumnIndexOrThrow(statement, "currentPage")
    val _columnIndexOfIsCompleted: Int = getColumnIndexOrThrow(statement, "isCompleted")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(statement, "createdAt")
    val _tmpId: Long
    _tmpId = statement.getLong(_columnIndexOfId)
    val _tmpName: String
    _tmpName = statement.getText(_columnIndexOfName)
    val _tmpBookTitle: String
    _tmpBookTitle = statement.getText(_columnIndexOfBookTitle)
    val _tmpAuthor: String
    _tmpAuthor = statement.getText(_columnIndexOfAuthor)
    val _tmpColorHex: String
    _tmpColorHex = statement.getText(_columnIndexOfColorHex)
    val _tmpIconName: String
    _tmpIconName = statement.getText(_columnIndexOfIconName)
    val _tmpStartPage: Int
    _tmpStartPage = statement.getLong(_columnIndexOfStartPage).toInt()
    val _tmpTotalPages: Int
    _tmpTotalPages = statement.getLong(_columnIndexOfTotalPages).toInt()
    val _tmpCurrentPage: Int
    _tmpCurrentPage = statement.getLong(_columnIndexOfCurrentPage).toInt()
    val _tmpIsCompleted: Boolean
    _tmpIsCompleted = statement.getLong(_columnIndexOfIsCompleted).toInt() != 0
    val _tmpCreatedAt: Long
    _tmpCreatedAt = statement.getLong(_columnIndexOfCreatedAt)
    return SubjectEntity(_tmpId,_tmpName,_tmpBookTitle,_tmpAuthor,_tmpColorHex,_tmpIconName,_tmpStartPage,_tmpTotalPages,_tmpCurrentPage,_tmpIsCompleted,_tmpCreatedAt)
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
