/*
 * Room DAO for exams. It offers a live list sorted soonest exam date first, a per-subject live
 * list newest-created first, one-shot lookups by id or subject, and single-row and full-table
 * writes.
 */
package com.meltaza.studymate.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.meltaza.studymate.data.local.entity.ExamEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface ExamDao {

    @Query("SELECT * FROM exams ORDER BY examDateMillis ASC")
    fun getAllExams(): Flow<List<ExamEntity>>

    @Insert
    suspend fun insertExam(exam: ExamEntity): Long

    @Update
    suspend fun updateExam(exam: ExamEntity)

    @Query("DELETE FROM exams")
    suspend fun deleteAllExams()

    @Query("SELECT id FROM exams WHERE subjectId = :subjectId")
    suspend fun getExamIdsForSubject(subjectId: Long): List<Long>

    @Query("SELECT * FROM exams WHERE id = :examId")
    suspend fun getExamByIdSync(examId: Long): ExamEntity?

    @Query("SELECT * FROM exams WHERE subjectId = :subjectId ORDER BY createdAt DESC")
    fun getExamsForSubject(subjectId: Long): Flow<List<ExamEntity>>

    @Query("DELETE FROM exams WHERE id = :id")
    suspend fun deleteExam(id: Long)
}
