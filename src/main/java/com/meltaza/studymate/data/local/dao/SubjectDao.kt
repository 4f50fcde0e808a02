/*
 * Room DAO for subjects: live and one-shot reads of all subjects or of one by id, single inserts
 * and updates, a progress update, and deletes that return affected row counts.
 */
package com.meltaza.studymate.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.meltaza.studymate.data.local.entity.SubjectEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface SubjectDao {

    /**
     * Newest first by createdAt, unlike getAllSubjectsSync, which has no ORDER BY.
     */
    @Query("SELECT * FROM subjects ORDER BY createdAt DESC")
    fun getAllSubjects(): Flow<List<SubjectEntity>>

    @Query("SELECT * FROM subjects")
    suspend fun getAllSubjectsSync(): List<SubjectEntity>

    @Query("SELECT * FROM subjects WHERE id = :subjectId")
    suspend fun getSubjectByIdSync(subjectId: Long): SubjectEntity?

    @Query("SELECT * FROM subjects WHERE id = :subjectId")
    fun getSubjectById(subjectId: Long): Flow<SubjectEntity?>

    @Insert
    suspend fun insertSubject(subject: SubjectEntity): Long

    @Update
    suspend fun updateSubject(subject: SubjectEntity)

    @Query("UPDATE subjects SET currentPage = :currentPage, isCompleted = :isCompleted WHERE id = :subjectId")
    suspend fun updateSubjectProgress(subjectId: Long, currentPage: Int, isCompleted: Boolean): Int

    /**
     * The flashcards table declares ON DELETE CASCADE on subjectId, so deleting a subject there
     * also removes its cards.
     */
    @Query("DELETE FROM subjects WHERE id = :subjectId")
    suspend fun deleteSubject(subjectId: Long): Int

    @Query("DELETE FROM subjects")
    suspend fun deleteAllSubjects(): Int
}
