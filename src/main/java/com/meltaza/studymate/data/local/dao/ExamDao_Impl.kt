package com.meltaza.studymate.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.meltaza.studymate.data.local.entity.ExamEntity

import javax.`annotation`.processing.Generated

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ExamDao_Impl(
  __db: RoomDatabase,
) : ExamDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfExamEntity: EntityInsertAdapter<ExamEntity>

  private val __updateAdapterOfExamEntity: EntityDeleteOrUpdateAdapter<ExamEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfExamEntity = object : EntityInsertAdapter<ExamEntity>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `exams` (`id`,`subjectId`,`subjectName`,`examTitle`,`examDateMillis`,`targetGrade`,`notes`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ExamEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.subjectId)
        statement.bindText(3, entity.subjectName)
        statement.bindText(4, entity.examTitle)
        statement.bindLong(5, entity.examDateMillis)
        statement.bindText(6, entity.targetGrade)
        statement.bindText(7, entity.notes)
        statement.bindLong(8, entity.createdAt)
      }
    }
    this.__updateAdapterOfExamEntity = object : EntityDeleteOrUpdateAdapter<ExamEntity>() {
      protected override fun createQuery(): String = "UPDATE OR ABORT `exams` SET `id` = ?,`subjectId` = ?,`subjectName` = ?,`examTitle` = ?,`examDateMillis` = ?,`targetGrade` = ?,`notes` = ?,`createdAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ExamEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.subjectId)
        statement.bindText(3, entity.subjectName)
        statement.bindText(4, entity.examTitle)
        statement.bindLong(5, entity.examDateMillis)
        statement.bindText(6, entity.targetGrade)
        statement.bindText(7, entity.notes)
        statement.bindLong(8, entity.createdAt)
        statement.bindLong(9, entity.id)
      }
    }
  }

  public override fun getAllExams(): Flow<List<ExamEntity>> {
    val _sql: String = "SELECT * FROM exams ORDER BY examDateMillis ASC"
    return createFlow(__db, false, arrayOf("exams")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: ArrayList<ExamEntity> = ArrayList<ExamEntity>()
        while (_stmt.step()) {
          val _item: ExamEntity
          _item = __entityStatementConverter_comMeltazaStudymateDataLocalEntityExamEntity(_stmt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun insertExam(exam: ExamEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfExamEntity.insertAndReturnId(_connection, exam)
    _result
  }

  public override suspend fun updateExam(exam: ExamEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfExamEntity.handle(_connection, exam)
  }

  public override suspend fun deleteAllExams() {
    val _sql: String = "DELETE FROM exams"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getExamIdsForSubject(subjectId: Long): List<Long> {
    val _sql: String = "SELECT id FROM exams WHERE subjectId = ?"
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

  public override suspend fun getExamByIdSync(examId: Long): ExamEntity? {
    val _sql: String = "SELECT * FROM exams WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, examId)
        val _result: ExamEntity?
        if (_stmt.step()) {
          _result = __entityStatementConverter_comMeltazaStudymateDataLocalEntityExamEntity(_stmt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getExamsForSubject(subjectId: Long): Flow<List<ExamEntity>> {
    val _sql: String = "SELECT * FROM exams WHERE subjectId = ? ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("exams")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, subjectId)
        val _result: ArrayList<ExamEntity> = ArrayList<ExamEntity>()
        while (_stmt.step()) {
          val _item: ExamEntity
          _item = __entityStatementConverter_comMeltazaStudymateDataLocalEntityExamEntity(_stmt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteExam(id: Long) {
    val _sql: String = "DELETE FROM exams WHERE id = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  private fun __entityStatementConverter_comMeltazaStudymateDataLocalEntityExamEntity(statement: SQLiteStatement): ExamEntity {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
    val _columnIndexOfSubjectId: Int = getColumnIndexOrThrow(statement, "subjectId")
    val _columnIndexOfSubjectName: Int = getColumnIndexOrThrow(statement, "subjectName")
    val _columnIndexOfExamTitle: Int = getColumnIndexOrThrow(statement, "examTitle")
    val _columnIndexOfExamDateMillis: Int = getColumnIndexOrThrow(statement, "examDateMillis")
    val _columnIndexOfTargetGrade: Int = getColumnIndexOrThrow(statement, "targetGrade")
    val _columnIndexOfNotes: Int = getColumnIndexOrThrow(statement, "notes")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(statement, "createdAt")
    val _tmpId: Long
    _tmpId = statement.getLong(_columnIndexOfId)
    val _tmpSubjectId: Long
    _tmpSubjectId = statement.getLong(_columnIndexOfSubjectId)
    val _tmpSubjectName: String
    _tmpSubjectName = statement.getText(_columnIndexOfSubjectName)
    val _tmpExamTitle: String
    _tmpExamTitle = statement.getText(_columnIndexOfExamTitle)
    val _tmpExamDateMillis: Long
    _tmpExamDateMillis = statement.getLong(_columnIndexOfExamDateMillis)
    val _tmpTargetGrade: String
    _tmpTargetGrade = statement.getText(_columnIndexOfTargetGrade)
    val _tmpNotes: String
    _tmpNotes = statement.getText(_columnIndexOfNotes)
    val _tmpCreatedAt: Long
    _tmpCreatedAt = statement.getLong(_columnIndexOfCreatedAt)
    return ExamEntity(_tmpId,_tmpSubjectId,_tmpSubjectName,_tmpExamTitle,_tmpExamDateMillis,_tmpTargetGrade,_tmpNotes,_tmpCreatedAt)
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
